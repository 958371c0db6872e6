package kd.scm.quo.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 询价单服务
 */
public interface IQuoInquiryService {

    /**
     * @return 询价单列表的过滤条件（需同时满足）
     */
    List<QFilter> getFilters();

    /**
     * @return 询价单待办的过滤条件
     */
    QFilter getInquiryTodoFilter();

    /**
     * @return 待办询价单id：ids1待报价，ids2已报价，ids3已开标
     */
    Map<String, Set> getInquiryTodoInfos();

    /**
     * 当前供应商不报价
     *
     * @return 找到询价单并处理时为true
     */
    boolean confirmUnquote(Object inquiryId);

    /**
     * 校验当前供应商能否不报价
     *
     * @return result（Boolean）与message
     */
    Map<String, Object> verifyUnQuote(Object inquiryId);

    /**
     * 校验供应商能否报价
     *
     * @return result（Boolean）与message
     */
    Map<String, Object> verifyQuote(Object inquiryId, List<Long> supplierIds);
}
