/*
 * Holds the stored code "1" for visible quotes with automatic bid opening.
 */
package kd.scm.common.enums;

/**
 * 开标方式
 */
public enum SouOpenTypeEnum {
    /** 报价可见，自动开标 */
    VISIBLE_AUTOOPEN("1");

    private final String val;

    SouOpenTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
