// Stand-in for the host platform (kd.bos): the filter schemes saved on each list.
package kd.bos.servicehelper.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.query.QFilter;

public class FilterServiceHelper {

    private static final Map<String, List<FilterScheme>> SCHEMES = new HashMap<>();

    /** Played by the tests: the schemes of that entity's list. */
    public static void setSchemes(String entity, List<FilterScheme> schemes) {
        SCHEMES.put(entity, schemes);
    }

    public static List<FilterScheme> getSchemeList(String entity) {
        return SCHEMES.getOrDefault(entity, new ArrayList<>());
    }

    /** The given filter and the scheme's condition. */
    public static QFilter getQFilterByFilterScheme(FilterScheme scheme, String entity, QFilter filter) {
        return filter.and(scheme.getFilter());
    }
}
