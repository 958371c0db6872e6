// Stand-in for the host platform (kd.bos): a bill, an entry row or a query row. Only the fields
// of its type may be read or written; "x_id" is the id of reference x. A reference holds either
// the referenced object or its bare id, which is read back from the store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicObjectType entry : type.getEntries().values()) {
            values.put(entry.getName(), new DynamicObjectCollection(entry));
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        if (type.hasProperty(name)) {
            return values.get(name);
        }
        return idOf(values.get(referenceOf(name)));
    }

    public void set(String name, Object value) {
        values.put(type.hasProperty(name) ? name : referenceOf(name), value);
    }

    /** "x_id" names reference x; any other name that the type does not declare is an error. */
    private String referenceOf(String name) {
        String ref = name.endsWith("_id") ? name.substring(0, name.length() - 3) : name;
        if (ref.equals(name) || type.getRefEntity(ref) == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        return ref;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(value);
    }

    public long getLong(String name) {
        Object value = idOf(get(name));
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        return BusinessDataServiceHelper.loadSingle(value, type.getRefEntity(name));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * Stand-in's own: the values at a dotted path ("entryentity.supplier", "taxrate.taxrate",
     * "org.id"), following references and every row of an entry.
     */
    public List<Object> getValues(String path) {
        List<Object> found = new ArrayList<>();
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = get(head);
        if (dot < 0) {
            found.add(value);
        } else if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                found.addAll(row.getValues(rest));
            }
        } else if ("id".equals(rest)) {
            found.add(idOf(value));
        } else {
            DynamicObject ref = getDynamicObject(head);
            if (ref != null) {
                found.addAll(ref.getValues(rest));
            }
        }
        return found;
    }

    /** Stand-in's own: the id of a referenced object, any other value as it is. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** Stand-in's own: a copy as the store keeps it, typed as given; a reference keeps its id. */
    public DynamicObject copy(DynamicObjectType as) {
        DynamicObject copy = new DynamicObject(as);
        for (Map.Entry<String, Object> field : values.entrySet()) {
            Object value = field.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(field.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy(rows.getDynamicObjectType()));
                }
            } else {
                copy.values.put(field.getKey(), idOf(value));
            }
        }
        return copy;
    }
}
