/*
 * Checks whether the current user's suppliers may quote on or decline an inquiry, and records a
 * decline. Both verify methods start with the shared inquiry check (bizstatus A, end date not
 * passed). They report through result, which holds a Boolean under result and, only on failure, a
 * message; the first failing rule's message is kept. confirmUnquote applies no checks itself.
 */
package kd.scm.quo.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.InquirySupParticipateUtils;

/**
 * 询价单报价、不报价的校验与处理，“我的”指当前用户的商务伙伴对应的供应商
 */
public class QuoInquiryUtil {

    /**
     * 校验能否不报价：询价单在报价中（A）且未过截止日期，我的参与分录为未报价
     *
     * @return result（Boolean），不通过时另有message
     */
    public static Map<String, Object> verifyUnquote(DynamicObject inquiry) {
        String message = checkInquiry(inquiry);
        List<DynamicObject> mySupEntries = getMyShownSupEntries(inquiry);
        // The inquiry-level message wins. Otherwise only the first of my visible rows is tested,
        // so that one row decides even if my other rows differ.
        if (message == null && mySupEntries.isEmpty()) {
            message = "您不是该询价单的参与供应商，不能不报价。";
        } else if (message == null && !SupInquiryStatusEnum.UNKNOW.getVal().equals(mySupEntries.get(0).getString("supentrystatus"))) {
            message = "您已报价或已不报价，不能不报价。";
        }
        return result(message);
    }

    /**
     * 校验能否报价：询价单在报价中（A）且未过截止日期，所列供应商均未不报价且未过各自的截止时间
     *
     * @return result（Boolean），不通过时另有message
     */
    public static Map<String, Object> verifyQuote(DynamicObject inquiry, List<Long> supplierIds) {
        String message = checkInquiry(inquiry);
        for (DynamicObject supEntry : inquiry.getDynamicObjectCollection("entryentity")) {
            // Listed suppliers that have no row on the inquiry are not rejected, and visibility is
            // not checked here. Once a message is set, the remaining rows are skipped.
            if (message != null || !supplierIds.contains(supEntry.getLong("supplier_id"))) {
                continue;
            }
            if (SupInquiryStatusEnum.UNQUOTE.getVal().equals(supEntry.getString("supentrystatus"))) {
                message = "供应商已不报价，不能报价。";
            } else if (QuoCommonUtil.isPassed(supEntry.getDate("deadline"))) {
                message = "供应商的报价截止时间已过，不能报价。";
            }
        }
        return result(message);
    }

    /**
     * 我的参与分录记为不报价，并保存询价单
     */
    public static void confirmUnquote(DynamicObject souInquiry) {
        // Only rows that are visible and belong to my suppliers are marked D, with the user id and
        // current time; the whole inquiry is then saved.
        for (DynamicObject supEntry : getMyShownSupEntries(souInquiry)) {
            supEntry.set("supentrystatus", SupInquiryStatusEnum.UNQUOTE.getVal());
            supEntry.set("quoter", RequestContext.get().getUserId());
            supEntry.set("quotedate", TimeServiceHelper.now());
        }
        SaveServiceHelper.save(souInquiry.getDynamicObjectType(), new DynamicObject[]{souInquiry});
    }

    private static String checkInquiry(DynamicObject inquiry) {
        if (!"A".equals(inquiry.getString("bizstatus"))) {
            return "询价单不在报价中。";
        }
        // A null end date passes this check.
        if (QuoCommonUtil.isPassed(inquiry.getDate("enddate"))) {
            return "询价单已过报价截止时间。";
        }
        return null;
    }

    private static List<DynamicObject> getMyShownSupEntries(DynamicObject inquiry) {
        Set<Long> mySuppliers = BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner().keySet();
        List<DynamicObject> supEntries = new ArrayList<>();
        for (DynamicObject supEntry : inquiry.getDynamicObjectCollection("entryentity")) {
            // Both conditions are needed: a hidden row of my supplier is ignored.
            if (InquirySupParticipateUtils.isShowSelect(supEntry) && mySuppliers.contains(supEntry.getLong("supplier_id"))) {
                supEntries.add(supEntry);
            }
        }
        return supEntries;
    }

    private static Map<String, Object> result(String message) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("result", message == null);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }
}
