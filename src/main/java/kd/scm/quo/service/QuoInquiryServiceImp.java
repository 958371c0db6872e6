package kd.scm.quo.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.filter.FilterServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.quo.common.QuoCommonUtil;
import kd.scm.quo.common.QuoInquiryUtil;

/**
 * 询价单列表设置权限过滤条件实现类
 */
public class QuoInquiryServiceImp implements IQuoInquiryService {

    /**
     * Returns two filters. Inquiries with supscope 1 are open to everyone; others need a row
     * naming one of the user's suppliers with canshow 1, whatever that supplier's status value.
     */
    @Override
    public List<QFilter> getFilters() {

        List<QFilter> qFilters = new ArrayList<>(1);
        // 当前登录用户对应的供应商
        Map<Long, Integer> supplierList = BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner();
        // 供应商范围为1，或供应商为当前登录用户的供应商且分录中是否参与为'是'
        qFilters.add(
                new QFilter("supscope", "=", "1").or(new QFilter("supscope", "!=", "1").and("entryentity.supplier", "in", new HashSet<Long>(supplierList.keySet()))
                        .and("entryentity.canshow", "=", "1")));
        // 单据状态为审核
        qFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()));

        return qFilters;
    }


    @Override
    public QFilter getInquiryTodoFilter() {

        List<QFilter> qFilters = this.getFilters();
        // Seeds the audit-status condition and skips the billstatus entry from getFilters so that
        // it is not added twice.
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        for (QFilter qf : qFilters) {
            if (qf.getProperty().equals("billstatus")) {
                // 审核状态的过滤条件已存在
                continue;
            }
            qFilter.and(qf);
        }
        // 当前登录人有操作权限
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getUserId()), null, "quo_inquiry", "47150e89000000ac");
        List<Long> orgIdList = result.getHasPermOrgs();
        // 业务状态为A、B、C，组织范围是当前登陆用户所在组织有权限的组织的集合
        qFilter = qFilter.and(new QFilter("bizstatus", "=", "A").or("bizstatus", "=", "B").or("bizstatus", "=", "C"));
        // Users with permission on every organization get no org.id restriction; all others are
        // limited to orgIdList.
        if (!result.hasAllOrgPerm()) {
            qFilter = qFilter.and(new QFilter("org.id", "in", orgIdList));
        }
        // 列表权限过滤
        List<QFilter> qFilterList = PermissionFilterUtil
                .getListPermissionFilters(EntityMetadataCache.getDataEntityType("quo_inquiry"), true, "SE7/UZFDVIE", null, new UserService());
        // List permission filters are applied last, after the business status and organization
        // conditions.
        for (QFilter qf : qFilterList) {
            qFilter.and(qf);
        }
        return qFilter;
    }


    @Override
    public Map<String, Set> getInquiryTodoInfos() {

        QFilter qFilter = this.getInquiryTodoFilter();
        List<FilterScheme> filterschemes = FilterServiceHelper.getSchemeList("quo_inquiry");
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
            qFilter = FilterServiceHelper.getQFilterByFilterScheme(defaultfilterScheme, "quo_inquiry", qFilter);
        }

        DynamicObjectCollection collection = QueryServiceHelper.query("quo_inquiry", "id,bizstatus,supplierstatus,enddate,billno,turns,supplierprostatus", new QFilter[]{qFilter});

        // Called before getInqMyStatusIds so that the grouping works on the rows as
        // setInquiryStatus leaves them.
        QuoCommonUtil.setInquiryStatus(collection);

        Set<Long> ids1 = new HashSet<>();
        Set<Long> ids2 = new HashSet<>();
        Set<Long> ids3 = new HashSet<>();
        QuoCommonUtil.getInqMyStatusIds(collection, ids1, ids2, ids3);

        Map<String, Set> resultMap = new HashMap<>(3);
        resultMap.put("ids1", ids1);
        resultMap.put("ids2", ids2);
        resultMap.put("ids3", ids3);

        return resultMap;
    }


    @Override
    public boolean confirmUnquote(Object inquiryId) {

        // Any id that is not a Long, such as an Integer or a String holding the same number, is
        // rejected with false without querying.
        if (inquiryId instanceof Long) {
            // 根据询价单id查询获取询价单对象
            QFilter[] filterValue = new QFilter[]{new QFilter("id", "=", inquiryId)};
            // Reads the sou_inquiry entity rather than quo_inquiry, selecting header fields plus
            // those of the entryentity and materialentry entries so the loaded bill carries both
            // entry lists.
            String fields = DynamicObjectUtil.getSelectfields("sou_inquiry", false);
            fields = DynamicObjectUtil.getEntrySelectfields(fields, "sou_inquiry", "entryentity", false);
            fields = DynamicObjectUtil.getEntrySelectfields(fields, "sou_inquiry", "materialentry", false);
            DynamicObject[] inquiryBillcol = BusinessDataServiceHelper.load("sou_inquiry", fields, filterValue);
            if (inquiryBillcol != null && inquiryBillcol.length > 0) {
                // Only the first loaded bill is passed on. True only means that a bill was found
                // and handed over.
                QuoInquiryUtil.confirmUnquote(inquiryBillcol[0]);
                return true;
            }
        }
        return false;
    }


    @Override
    public Map<String, Object> verifyUnQuote(Object inquiryId) {

        // Stays empty when the id is not a Long or no quo_inquiry bill matches, so callers get an
        // empty map rather than null in those cases.
        Map<String, Object> checkMap = new HashMap<>(1);
        if (inquiryId instanceof Long) {
            // 根据询价单id查询获取询价单对象
            DynamicObject inquiryBill = BusinessDataServiceHelper
                    .loadSingle("quo_inquiry",
                            "id,billno,bizstatus,turns,enddate,entryentity.supentrystatus,entryentity.supplier,"
                                    + "entryentity.canshow,entryentity.supentrystatus,entryentity.quoter,entryentity.deadline,entryentity.entryturns",
                            new QFilter[]{new QFilter("id", "=", inquiryId)});
            if (inquiryBill == null) {
                return checkMap;
            }
            checkMap = QuoInquiryUtil.verifyUnquote(inquiryBill);
        }
        return checkMap;
    }


    @Override
    public Map<String, Object> verifyQuote(Object inquiryId, List<Long> supplierIds) {

        Map<String, Object> checkMap = new HashMap<>(1);
        if (inquiryId instanceof Long) {
            DynamicObject inquiryBill = BusinessDataServiceHelper
                    .loadSingle("quo_inquiry",
                            "id,billno,bizstatus,turns,enddate,entryentity.supentrystatus,entryentity.supplier,"
                                    + "entryentity.canshow,entryentity.supentrystatus,entryentity.quoter,entryentity.deadline,entryentity.entryturns",
                            new QFilter[]{new QFilter("id", "=", inquiryId)});
            if (inquiryBill == null) {
                return checkMap;
            }
            // Uses the same loading as verifyUnQuote; supplierIds is passed through to
            // QuoInquiryUtil.verifyQuote unchanged.
            checkMap = QuoInquiryUtil.verifyQuote(inquiryBill, supplierIds);
        }
        return checkMap;
    }

}
