package kd.scm.quo.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 报价单自动带入上次报价信息
 */
public interface IQuoteAutoFillService {

    /**
     * 按选择的寻源单号带入上次报价并重算
     */
    List<DynamicObject> autoFillLastPrice(List<DynamicObject> infos, List<String> autoFillNos);

    /**
     * 按寻源单号标记（"1"）带入上次报价并重算
     */
    @Deprecated
    List<DynamicObject> autoFillLastPriceMap(List<DynamicObject> infos, Map<String, String> autoBillNoMap);

    /**
     * 按寻源单号标记（"1"）带入指定供应商的上次报价并重算
     */
    List<DynamicObject> autoFillLastPriceMap(List<DynamicObject> infos, Map<String, String> autoBillNoMap, Long supplierId);

    /**
     * @return 源分录id -> 上次报价信息
     */
    Map<String, Map<String, Object>> getPriceInfoMap(List<String> inquiryNos);

    /**
     * @return 源分录id -> 指定供应商的上次报价信息
     */
    Map<String, Map<String, Object>> getPriceInfoMap(List<String> inquiryNos, Long supplierId);

    /**
     * @return 单据上选择自动带入的寻源单号 -> "1"
     */
    Map<String, String> getAutoFillNoMap(List<DynamicObject> bills);
}
