// Stand-in for the host platform (kd.bos): a saved list filter scheme and its condition.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public class FilterScheme {

    private final boolean isDefault;
    private final QFilter filter;

    public FilterScheme(boolean isDefault, QFilter filter) {
        this.isDefault = isDefault;
        this.filter = filter;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public QFilter getFilter() {
        return filter;
    }
}
