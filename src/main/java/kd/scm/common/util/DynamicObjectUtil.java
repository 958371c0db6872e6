package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

/**
 * 单据对象常用操作
 */
public class DynamicObjectUtil {

    /**
     * @param entity 实体
     * @param flag   保留参数，不影响结果
     * @return 实体表头的全部字段，逗号分隔
     */
    public static String getSelectfields(String entity, boolean flag) {
        return String.join(",", EntityMetadataCache.getDataEntityType(entity).getFieldNames());
    }

    /**
     * @param fields 已有的查询字段
     * @param entity 实体
     * @param entry  分录
     * @param flag   保留参数，不影响结果
     * @return 已有字段加上分录的全部字段（分录.字段）
     */
    public static String getEntrySelectfields(String fields, String entity, String entry, boolean flag) {
        StringBuilder selectFields = new StringBuilder(fields);
        for (String field : EntityMetadataCache.getDataEntityType(entity).getEntries().get(entry).getFieldNames()) {
            selectFields.append(',').append(entry).append('.').append(field);
        }
        return selectFields.toString();
    }

    /**
     * 分录行号按顺序重排为1..n
     */
    public static void setBillEntrySeq(DynamicObject bill, String entry) {
        int seq = 1;
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            row.set("seq", seq++);
        }
    }
}
