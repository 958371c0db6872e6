/*
 * Builds the query conditions for audited bidding bills that the current user may see, and uses
 * them to sort matching bills into three id sets. getFilters supplies the base list,
 * getBidbillTodoFilter folds it into one filter with list permission rules, and
 * getBidbillTodoInfos narrows that further by the default filter scheme before querying and
 * grouping the rows. Each call reads the current user from the request context, so results differ
 * per logged-in user.
 */
package kd.scm.quo.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.filter.FilterServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.quo.common.QuoCommonUtil;

/**
 * 竞价单服务实现
 */
public class QuoBidbillServiceImp implements IQuoBidbillService {

    /**
     * Returns three filters when the user has permission on all organizations and four otherwise,
     * because the org filter is the only optional one.
     */
    @Override
    public List<QFilter> getFilters() {

        List<QFilter> qFilters = new ArrayList<>();
        Map<Long, Integer> supplierList = BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getUserId()), null, "quo_bidbill", "47150e89000000ac");
        List<Long> orgIds = result.getHasPermOrgs();
        // 单据状态='审核'
        qFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()));
        // 业务类型为1，或当前用户的供应商在报价供应商分录中
        qFilters.add(new QFilter("biztype", "=", "1").or(new QFilter("biztype", "!=", "1").and("supquoentry.entrysupplier", "in", new ArrayList<Long>(supplierList.keySet()))));
        // 竞价状态为A、C、E
        qFilters.add(new QFilter("bidstatus", "=", "A").or("bidstatus", "=", "C").or("bidstatus", "=", "E"));
        // 组织范围是当前登陆用户所在组织有权限的组织的集合
        if (!result.hasAllOrgPerm()) {
            // This is skipped for all-organization permission, so those users are not limited to
            // the returned org id list.
            qFilters.add(new QFilter("org", "in", orgIds));
        }

        return qFilters;
    }

    @Override
    public QFilter getBidbillTodoFilter() {

        // Starts from a fresh audit-status filter and drops any list entry whose property is
        // billstatus, so the status condition appears only once. The return value of and is not
        // kept, so the result relies on and extending qFilter itself.
        List<QFilter> qFilters = this.getFilters();

        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        for (QFilter qf : qFilters) {
            if (qf.getProperty().equals("billstatus")) {
                // 审核状态的过滤条件已存在
                continue;
            }
            qFilter.and(qf);
        }

        // 列表权限过滤
        List<QFilter> qFilterList = PermissionFilterUtil
                .getListPermissionFilters(EntityMetadataCache.getDataEntityType("quo_bidbill"), true, "SE7/UZFDVIE", null, new UserService());
        for (QFilter qf : qFilterList) {
            qFilter.and(qf);
        }
        return qFilter;
    }

    @Override
    public Map<String, Set> getBidbillTodoInfos() {

        QFilter qFilter = this.getBidbillTodoFilter();
        List<FilterScheme> filterschemes = FilterServiceHelper.getSchemeList("quo_bidbill");
        FilterScheme defaultfilterScheme = null;
        if (filterschemes != null && filterschemes.size() > 0) {
            // 访问filterschemes集合，找出那个默认方案
            for (int i = filterschemes.size() - 1; i >= 0; i--) {
                if (filterschemes.get(i).isDefault()) {
                    defaultfilterScheme = filterschemes.get(i);
                    break;
                }
            }
        }
        if (defaultfilterScheme != null) {
            qFilter = FilterServiceHelper.getQFilterByFilterScheme(defaultfilterScheme, "quo_bidbill", qFilter);
        }

        DynamicObjectCollection collection = QueryServiceHelper.query("quo_bidbill", "id,bidstatus,supplierstatus,enrolldate", new QFilter[]{qFilter});

        // Runs before getBidMyStatusIds so that the grouping sees the rows after setBidbillStatus
        // has processed them.
        QuoCommonUtil.setBidbillStatus(collection);
        Set<Long> ids1 = new HashSet<>();
        Set<Long> ids2 = new HashSet<>();
        Set<Long> ids3 = new HashSet<>();
        QuoCommonUtil.getBidMyStatusIds(collection, ids1, ids2, ids3);

        Map<String, Set> resultMap = new HashMap<>(3);
        resultMap.put("ids1", ids1);
        resultMap.put("ids2", ids2);
        resultMap.put("ids3", ids3);

        return resultMap;
    }
}
