// Stand-in for the host platform (kd.bos): queries over the in-memory store. A row is flat: its
// fields are the selected names as written ("taxrate.taxrate"), each with the first value found.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entity, entity);
        for (String field : selectFields.split(",")) {
            rowType.addField(field.trim(), "");
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, selectFields, filters)) {
            DynamicObject row = new DynamicObject(rowType);
            for (String field : rowType.getFieldNames()) {
                List<Object> values = bill.getValues(field);
                row.set(field, values.isEmpty() ? null : values.get(0));
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
