package kd.scm.quo.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 竞价单服务
 */
public interface IQuoBidbillService {

    /**
     * @return 竞价单列表的过滤条件（需同时满足）
     */
    List<QFilter> getFilters();

    /**
     * @return 竞价单待办的过滤条件
     */
    QFilter getBidbillTodoFilter();

    /**
     * @return 待办竞价单id：ids1待报名，ids2竞价中，ids3已结束
     */
    Map<String, Set> getBidbillTodoInfos();
}
