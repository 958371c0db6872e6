/*
 * Resolves the current user to business partners through bos_bizpartneruser, then to those
 * partners' suppliers through bd_supplier. Both public supplier methods share getSuppliers. Only
 * getSupplierByUserOfBizPartner rejects a user who has no partner; the map variant passes an empty
 * partner list on to the query.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 当前用户的商务伙伴及其供应商
 */
public class BizPartnerUtil {

    /**
     * @return 当前用户所属的商务伙伴id
     */
    public static List<Long> getBizPartnerIds() {
        List<Long> bizPartnerIds = new ArrayList<>();
        // Long.valueOf throws NumberFormatException if the context user id is not numeric.
        QFilter userFilter = new QFilter("user", "=", Long.valueOf(RequestContext.get().getUserId()));
        for (DynamicObject partnerUser : QueryServiceHelper.query("bos_bizpartneruser", "bizpartner", new QFilter[]{userFilter})) {
            bizPartnerIds.add(partnerUser.getLong("bizpartner"));
        }
        return bizPartnerIds;
    }

    /**
     * @return 当前用户的商务伙伴对应的供应商id -> 启用状态（1启用，0禁用），没有时为空
     */
    public static Map<Long, Integer> getSupplierWithEnableStatusByUserOfBizPartner() {
        return getSuppliers(getBizPartnerIds());
    }

    /**
     * @return 当前用户的商务伙伴对应的供应商id
     * @throws KDBizException 当前用户不是商务伙伴用户
     */
    public static List<Long> getSupplierByUserOfBizPartner() {
        List<Long> bizPartnerIds = getBizPartnerIds();
        if (bizPartnerIds.isEmpty()) {
            throw new KDBizException("当前用户不是商务伙伴用户。");
        }
        return new ArrayList<>(getSuppliers(bizPartnerIds).keySet());
    }

    private static Map<Long, Integer> getSuppliers(List<Long> bizPartnerIds) {
        // A LinkedHashMap keeps query order, so the id list built from keySet follows the same
        // order. A repeated id keeps its first position and its last enable value.
        Map<Long, Integer> suppliers = new LinkedHashMap<>();
        QFilter partnerFilter = new QFilter("bizpartner", "in", bizPartnerIds);
        for (DynamicObject supplier : QueryServiceHelper.query("bd_supplier", "id,enable", new QFilter[]{partnerFilter})) {
            suppliers.put(supplier.getLong("id"), supplier.getBoolean("enable") ? 1 : 0);
        }
        return suppliers;
    }
}
