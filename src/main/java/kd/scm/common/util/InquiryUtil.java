/*
 * Loads inquiries with header and supplier-row fields by bill number. It also derives each listed
 * inquiry's overall quote result from its supplier rows, in memory only; nothing is saved here.
 */
package kd.scm.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.SupInquiryStatusEnum;

/**
 * 询价单常用操作
 */
public class InquiryUtil {

    /**
     * @param billNos 询价单编号
     * @return 询价单（表头与供应商分录）
     */
    public static DynamicObject[] getInquiryBillByBillNo(List<String> billNos) {
        String fields = DynamicObjectUtil.getSelectfields("sou_inquiry", false);
        // Entry fields are appended as entryentity.field so the loaded bills carry the supplier
        // rows that updateInquiryQuoResult walks.
        fields = DynamicObjectUtil.getEntrySelectfields(fields, "sou_inquiry", "entryentity", false);
        return BusinessDataServiceHelper.load("sou_inquiry", fields, new QFilter[]{new QFilter("billno", "in", billNos)});
    }

    /**
     * 更新所列询价单的报价结果：有供应商已报价或已开标时为已报价，否则为未报价
     */
    public static void updateInquiryQuoResult(DynamicObject[] inquiries, List<String> billNos) {
        String quoted = SupInquiryStatusEnum.QUOTEDPRICE.getVal();
        for (DynamicObject inquiry : inquiries) {
            if (!billNos.contains(inquiry.getString("billno"))) {
                continue;
            }
            // Starts as unquoted and becomes B once any row is B or C. So rows A, D, C give B,
            // while rows A, D or no rows give A; C itself is never written.
            String result = SupInquiryStatusEnum.UNKNOW.getVal();
            for (DynamicObject supEntry : inquiry.getDynamicObjectCollection("entryentity")) {
                String status = supEntry.getString("supentrystatus");
                if (quoted.equals(status) || SupInquiryStatusEnum.OPENEDTHEBID.getVal().equals(status)) {
                    result = quoted;
                }
            }
            inquiry.set("supplierstatus", result);
        }
    }
}
