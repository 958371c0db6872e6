// Stand-in for the host platform (kd.bos): the list permission rules set on an entity, none by default.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;

public class PermissionFilterUtil {

    private static final Map<String, List<QFilter>> RULES = new HashMap<>();

    /** Played by the tests: the list rules of that entity. */
    public static void setListRules(String entity, List<QFilter> rules) {
        RULES.put(entity, rules);
    }

    public static List<QFilter> getListPermissionFilters(DynamicObjectType type, boolean checkRight, String appId,
            String permItemId, UserService userService) {
        return new ArrayList<>(RULES.getOrDefault(type.getName(), Collections.emptyList()));
    }
}
