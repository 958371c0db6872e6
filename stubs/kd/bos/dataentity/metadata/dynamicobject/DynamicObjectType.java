// Stand-in for the host platform (kd.bos): the type of a bill, of an entry row or of a query row,
// as read from the project's entity schema.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DynamicObjectType {

    private final String name;
    /** the table that holds the bills: two entities may read the same bills */
    private final String table;
    /** field -> the entity it refers to, "" for a plain field */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    public DynamicObjectType(String name, String table) {
        this.name = name;
        this.table = table;
    }

    /** A type of another name over the same table, fields and entries. */
    public DynamicObjectType(String name, DynamicObjectType same) {
        this(name, same.table);
        fields.putAll(same.fields);
        entries.putAll(same.entries);
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public void addField(String field, String refEntity) {
        fields.put(field, refEntity);
    }

    public void addEntry(DynamicObjectType entry) {
        entries.put(entry.getName(), entry);
    }

    /** The plain and reference fields, entries left out. */
    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    public boolean hasProperty(String name) {
        return fields.containsKey(name) || entries.containsKey(name);
    }

    /** The entity that a reference field refers to, null for a plain field. */
    public String getRefEntity(String field) {
        String entity = fields.get(field);
        return entity == null || entity.isEmpty() ? null : entity;
    }
}
