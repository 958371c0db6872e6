/*
 * Holds the stored code "C" for a supplier's opened-bid business status.
 */
package kd.scm.common.enums;

/**
 * 供应商参与的业务状态
 */
public enum BizStatusEnum {
    /** 已开标 */
    OPENEDTHEBID("C");

    private final String val;

    BizStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
