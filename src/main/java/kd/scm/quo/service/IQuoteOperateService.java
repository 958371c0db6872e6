package kd.scm.quo.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 报价单审核、反审核后的处理
 */
public interface IQuoteOperateService {

	/**
	 * 报价单反审核后，重置询价单的供应商分录
	 */
	void afterQuoteUnAuditOp(List<DynamicObject> quoteBillObs) throws Exception;

	/**
	 * 报价单审核后，更新询价单的供应商分录并关闭该供应商的历史报价
	 */
	void afterQuoteAuditOp(List<DynamicObject> quoteBillObs);
}
