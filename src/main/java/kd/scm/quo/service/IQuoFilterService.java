package kd.scm.quo.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 通知列表、竞价单列表的过滤条件服务
 */
public interface IQuoFilterService {

    /**
     * @return 通知列表的过滤条件
     */
    List<QFilter> getNoticeListFilter();

    /**
     * @return 竞价单列表的过滤条件
     */
    List<QFilter> getBidbillFilters();
}
