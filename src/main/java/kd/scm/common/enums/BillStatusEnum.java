/*
 * Holds the stored code "C" for an audited bill, read through getVal.
 */
package kd.scm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    /** 已审核 */
    AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
