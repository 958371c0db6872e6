/*
 * Builds the supplier-side filters for the notice list and the bidding bill list from the
 * suppliers returned for the current business partner user. Each method returns a fresh list: the
 * notice filter is one combined condition, and the bid list gets two.
 */
package kd.scm.quo.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 通知列表、竞价单列表的过滤条件服务实现
 */
public class QuoFilterServiceImp implements IQuoFilterService {

    private static final Log log = LogFactory.getLog(QuoFilterServiceImp.class);

    @Override
    public List<QFilter> getNoticeListFilter() {

        List<QFilter> qFilterList = new ArrayList<>(1);
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        qFilter.and(new QFilter("cfmstatus", "=", "A"));
        // If looking up the user's suppliers throws KDBizException, only notices with supscope 1
        // remain visible, and the error is logged instead of rethrown.
        try {
            List<Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            qFilter.and((new QFilter("supscope", "=", "2")
                    .and(new QFilter("entryentity.supplier", "in", supplierList))).or(new QFilter("supscope", "=", "1")));
        } catch (KDBizException e) {
            qFilter.and(new QFilter("supscope", "=", "1"));
            log.error("未获取到商务伙伴用户", e);
        }

        qFilterList.add(qFilter);
        return qFilterList;
    }


    @Override
    public List<QFilter> getBidbillFilters() {

        List<QFilter> qFilterList = new ArrayList<>(1);
        Map<Long, Integer> supplierList = BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner();
        List<Long> enableSupplier = new ArrayList<>(supplierList.size());
        for (Map.Entry<Long, Integer> entry : supplierList.entrySet()) {
            // Only suppliers whose status value is 1 count as enabled; for example, {10=0, 20=1}
            // yields [20].
            if (entry.getValue().intValue() == 1) {
                enableSupplier.add(entry.getKey());
            }
        }
        // 单据状态：审核
        qFilterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()));
        // With no enabled supplier, bills of biztype 1 lose their exemption, and the user sees
        // only bills that list one of its suppliers. Both branches test membership against every
        // supplier key, enabled or not.
        if (enableSupplier.isEmpty()) {
            qFilterList.add(new QFilter("supquoentry.entrysupplier", "in", new HashSet<Long>(supplierList.keySet())));
        } else {
            // 存在启用状态的供应商
            qFilterList.add(
                    new QFilter("biztype", "=", "1").or(new QFilter("biztype", "!=", "1").and("supquoentry.entrysupplier", "in", new HashSet<Long>(supplierList.keySet()))));
        }
        return qFilterList;
    }
}
