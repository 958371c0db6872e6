/*
 * Prepares inquiry and bid list rows for the current user's to-do view. The set methods load the
 * bills behind the rows and write supplierstatus onto each row. The get methods then sort those
 * rows into three id sets, so each set method must run before its matching get method. Suppliers
 * come from the user's business partners whatever their enable flag, and isPassed also serves
 * QuoInquiryUtil.
 */
package kd.scm.quo.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 报价待办的公共方法，“我的”指当前用户的商务伙伴对应的供应商
 */
public class QuoCommonUtil {

    /**
     * 询价单行的报价状态（supplierstatus）取我的供应商分录的状态，没有时为未报价；
     * 业务状态（supplierprostatus）取其供应商业务状态
     */
    public static void setInquiryStatus(DynamicObjectCollection rows) {
        // Only the map's keys are used, so disabled suppliers count as mine too.
        Set<Long> mySuppliers = BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner().keySet();
        Map<Object, DynamicObject> inquiries = new HashMap<>();
        for (DynamicObject inquiry : BusinessDataServiceHelper.load("quo_inquiry",
                "id,entryentity.supplier,entryentity.supentrystatus,entryentity.supplierbizstatus", new QFilter[]{idFilter(rows)})) {
            inquiries.put(inquiry.getPkValue(), inquiry);
        }
        for (DynamicObject row : rows) {
            // Every row is reset to A first. If several of my suppliers have rows, the last one in
            // entry order wins, and supplierprostatus is left untouched when none match.
            row.set("supplierstatus", SupInquiryStatusEnum.UNKNOW.getVal());
            for (DynamicObject supEntry : inquiries.get(row.getPkValue()).getDynamicObjectCollection("entryentity")) {
                if (mySuppliers.contains(supEntry.getLong("supplier_id"))) {
                    row.set("supplierstatus", supEntry.getString("supentrystatus"));
                    row.set("supplierprostatus", supEntry.getString("supplierbizstatus"));
                }
            }
        }
    }

    /**
     * 按我的报价状态分组：ids1待报价（未过截止日期），ids2已报价，ids3已开标
     */
    public static void getInqMyStatusIds(DynamicObjectCollection rows, Set<Long> ids1, Set<Long> ids2, Set<Long> ids3) {
        for (DynamicObject row : rows) {
            String status = row.getString("supplierstatus");
            // Unquoted rows whose end date has passed fall into no set, and neither do D rows; a
            // null end date counts as not passed.
            if (SupInquiryStatusEnum.UNKNOW.getVal().equals(status) && !isPassed(row.getDate("enddate"))) {
                ids1.add(row.getLong("id"));
            } else if (SupInquiryStatusEnum.QUOTEDPRICE.getVal().equals(status)) {
                ids2.add(row.getLong("id"));
            } else if (SupInquiryStatusEnum.OPENEDTHEBID.getVal().equals(status)) {
                ids3.add(row.getLong("id"));
            }
        }
    }

    /**
     * 竞价单行的报名状态（supplierstatus）：我的供应商在报价供应商分录中为"1"，否则为"0"
     */
    public static void setBidbillStatus(DynamicObjectCollection rows) {
        Set<Object> enrolled = new HashSet<>();
        QFilter mySupplierFilter = new QFilter("supquoentry.entrysupplier", "in",
                BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner().keySet());
        // Both filters apply together, so only bills among the rows that list one of my suppliers
        // in supquoentry come back. Their ids mark enrolment.
        for (DynamicObject bidbill : BusinessDataServiceHelper.load("quo_bidbill", "id", new QFilter[]{idFilter(rows), mySupplierFilter})) {
            enrolled.add(bidbill.getPkValue());
        }
        for (DynamicObject row : rows) {
            row.set("supplierstatus", enrolled.contains(row.getPkValue()) ? "1" : "0");
        }
    }

    /**
     * 按竞价状态与报名状态分组：ids1待报名（A，未报名，未过报名截止日期），ids2竞价中（C，已报名），ids3已结束（E，已报名）
     */
    public static void getBidMyStatusIds(DynamicObjectCollection rows, Set<Long> ids1, Set<Long> ids2, Set<Long> ids3) {
        for (DynamicObject row : rows) {
            String bidstatus = row.getString("bidstatus");
            boolean enrolled = "1".equals(row.getString("supplierstatus"));
            // Example: bid status A, not enrolled, with enrolment tomorrow goes to ids1. The same
            // bid with enrolment yesterday goes nowhere, and so does any other status combination.
            if ("A".equals(bidstatus) && !enrolled && !isPassed(row.getDate("enrolldate"))) {
                ids1.add(row.getLong("id"));
            } else if ("C".equals(bidstatus) && enrolled) {
                ids2.add(row.getLong("id"));
            } else if ("E".equals(bidstatus) && enrolled) {
                ids3.add(row.getLong("id"));
            }
        }
    }

    /**
     * 单据上选择自动带入的寻源单号（autofillno，逗号分隔）逐个标记为"1"
     */
    public static void getAutoFillNoMap(Map<String, String> autoBillNoMap, DynamicObject bill) {
        String autoFillNos = bill.getString("autofillno");
        if (StringUtils.isBlank(autoFillNos)) {
            return;
        }
        // " XJ-001, ,XJ-002" yields keys XJ-001 and XJ-002: blank parts are skipped, parts are
        // trimmed, and repeats collapse into one key.
        for (String autoFillNo : autoFillNos.split(",")) {
            if (StringUtils.isNotBlank(autoFillNo)) {
                autoBillNoMap.put(autoFillNo.trim(), "1");
            }
        }
    }

    /**
     * @return 日期已过（为空时未过）
     */
    static boolean isPassed(Date date) {
        // A date equal to now already counts as passed, since only a later date is still open.
        return date != null && !date.after(TimeServiceHelper.now());
    }

    private static QFilter idFilter(DynamicObjectCollection rows) {
        List<Object> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        // Uses the rows' primary keys, so the loaded bills line up with the rows by getPkValue.
        return new QFilter("id", "in", ids);
    }
}
