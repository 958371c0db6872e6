// Stand-in for the host platform (kd.bos): org permissions; a user has all orgs unless his are set.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static final Map<Long, List<Long>> PERM_ORGS = new HashMap<>();

    /** Played by the tests: the orgs of that user, null for all orgs. */
    public static void setPermOrgs(long userId, List<Long> orgIds) {
        PERM_ORGS.put(userId, orgIds);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgIds = PERM_ORGS.get(userId);
        return orgIds == null ? new HasPermOrgResult(true, new ArrayList<>()) : new HasPermOrgResult(false, orgIds);
    }
}
