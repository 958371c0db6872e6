// Stand-in for the host platform (kd.bos): saving bills, into the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SaveServiceHelper {

    /** The store, in place of the host's database: table -> id -> the copy saved last. */
    public static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    public static Object[] save(DynamicObjectType type, DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            TABLES.computeIfAbsent(type.getTable(), table -> new LinkedHashMap<>()).put(bill.getPkValue(), bill.copy(type));
        }
        return dataEntities;
    }

    public static Object[] save(DynamicObject... dataEntities) {
        for (DynamicObject bill : dataEntities) {
            save(bill.getDynamicObjectType(), new DynamicObject[] {bill});
        }
        return dataEntities;
    }
}
