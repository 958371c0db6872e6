// Stand-in for the host platform (kd.bos): loading bills from the in-memory store. A load gives
// copies of whole bills, so a change is seen only once saved.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Loads match every filter against each stored bill and return copies, sorted when orderBy is
 * given; selectProperties is ignored, whereas the platform's load reads only the listed properties
 * from the database.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return load(entity, selectProperties, filters, null);
    }

    /** @param orderBy "a,b desc" or null */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : SaveServiceHelper.TABLES.getOrDefault(type.getTable(), Collections.emptyMap()).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.match(bill);
            }
            if (match) {
                bills.add(bill.copy(type));
            }
        }
        if (orderBy != null) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> byField = Comparator.comparing(bill -> (Comparable<Object>) bill.get(words[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                order = order.thenComparing(words.length > 1 && "desc".equals(words[1]) ? byField.reversed() : byField);
            }
            bills.sort(order);
        }
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] bills = load(entity, selectProperties, filters);
        return bills.length == 0 ? null : bills[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, "id", new QFilter[] {new QFilter("id", "=", pk)});
    }
}
