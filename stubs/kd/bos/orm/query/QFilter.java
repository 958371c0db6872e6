// Stand-in for the host platform (kd.bos): a query condition. and/or add to this filter, read
// left to right; the store matches bills against it (=, !=, in; a dotted property follows
// references and entries, any entry row may match; a reference compares by id; true is "1").
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    /** {"AND" or "OR", QFilter} */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"OR", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Stand-in's own: whether the bill meets this filter. */
    public boolean match(DynamicObject bill) {
        boolean result = false;
        for (Object found : bill.getValues(property)) {
            result |= test(found);
        }
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).match(bill);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean test(Object found) {
        switch (cp) {
            case "=":
                return Objects.equals(key(found), key(value));
            case "!=":
                return !Objects.equals(key(found), key(value));
            case "in":
                for (Object each : (Collection<?>) value) {
                    if (Objects.equals(key(found), key(each))) {
                        return true;
                    }
                }
                return false;
            // This stub matches only =, != and in; the platform's QFilter also takes other
            // comparisons such as > and like, which throw here.
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    private static Object key(Object value) {
        value = DynamicObject.idOf(value);
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            text.append(' ').append(nest[0]).append(' ').append(filter.nests.isEmpty() ? filter : "(" + filter + ")");
        }
        return text.toString();
    }
}
