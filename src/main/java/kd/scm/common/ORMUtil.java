/*
 * Builds platform query filters from a nested field-to-comparator map and loads bills with them;
 * newDynamicObject creates an empty object of a given type.
 */
package kd.scm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * ORM常用操作
 */
public class ORMUtil {

    /**
     * 按条件加载单据
     *
     * @param entity 实体
     * @param fields 查询字段
     * @param params 字段 -> (比较符 -> 值)，所有条件同时满足
     * @return 单据
     */
    public static DynamicObject[] load(String entity, String fields, Map<String, Map<String, Object>> params) {
        // Each comparator under a field becomes its own QFilter, and all of them are passed
        // together. For example, {qty: {'>': 0, '<': 10}} yields two filters on qty. The size is
        // only a starting capacity.
        List<QFilter> filters = new ArrayList<>(params.size());
        for (Map.Entry<String, Map<String, Object>> param : params.entrySet()) {
            for (Map.Entry<String, Object> condition : param.getValue().entrySet()) {
                filters.add(new QFilter(param.getKey(), condition.getKey(), condition.getValue()));
            }
        }
        return BusinessDataServiceHelper.load(entity, fields, filters.toArray(new QFilter[0]));
    }

    /**
     * @param type 单据或分录的类型
     * @return 新的空对象
     */
    public static DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }
}
