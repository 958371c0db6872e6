/*
 * Stored codes A to D for a supplier's quote state on an inquiry; callers compare strings against
 * getVal.
 */
package kd.scm.common.enums;

/**
 * 供应商报价状态
 */
public enum SupInquiryStatusEnum {
    /** 未报价 */
    UNKNOW("A"),
    /** 已报价 */
    QUOTEDPRICE("B"),
    /** 已开标 */
    OPENEDTHEBID("C"),
    /** 不报价 */
    UNQUOTE("D");

    private final String val;

    SupInquiryStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
