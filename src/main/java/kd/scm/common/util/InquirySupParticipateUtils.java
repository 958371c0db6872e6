/*
 * Reads and writes the participation fields of one supplier row on an inquiry: canshow,
 * supplierbizstatus and deadline. In QuoInquiryUtil, canshow decides which rows count as the
 * current user's, and deadline is checked before quoting.
 */
package kd.scm.common.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.enums.BizStatusEnum;

/**
 * 询价单供应商分录的参与信息
 */
public class InquirySupParticipateUtils {

    /**
     * @return 供应商是否参与（是否可见）
     */
    public static boolean isShowSelect(DynamicObject supEntry) {
        return supEntry.getBoolean("canshow");
    }

    public static void setSupEntryShowSelect(DynamicObject supEntry, Boolean showSelect) {
        supEntry.set("canshow", showSelect);
    }

    /**
     * 设置供应商的业务状态
     */
    public static void setSupProjectStatus(DynamicObject supEntry, BizStatusEnum bizStatus) {
        supEntry.set("supplierbizstatus", bizStatus.getVal());
    }

    /**
     * 设置供应商的报价截止时间
     */
    public static void setSupEntryDeadLine(DynamicObject supEntry, Date deadline) {
        supEntry.set("deadline", deadline);
    }
}
