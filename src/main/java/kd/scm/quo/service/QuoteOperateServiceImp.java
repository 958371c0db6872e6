/*
 * Keeps the supplier entries of inquiry bills in step with the audit and unaudit of quote bills.
 * Both operations collect the distinct inquiry numbers of the quote bills, load those inquiry
 * bills, and match each quote to its inquiry by bill number. They then update that supplier's row
 * in the inquiry's entryentity, call InquiryUtil.updateInquiryQuoResult, and save every loaded
 * inquiry in one call. On audit, the matching material entries of the same supplier's other quote
 * bills for an inquiry are also set to status "B", done once per inquiry number.
 */
package kd.scm.quo.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.common.enums.SouOpenTypeEnum;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.InquirySupParticipateUtils;
import kd.scm.common.util.InquiryUtil;

public class QuoteOperateServiceImp implements IQuoteOperateService {

	@Override
	public void afterQuoteUnAuditOp(List<DynamicObject> quoteBillObs) throws Exception {
		// 取源头单据内容
		List<String> inquiryBillNoList = new ArrayList<>();
		// Inquiry numbers are kept distinct in first-seen order.
		for (DynamicObject quoteBill : quoteBillObs) {
			String inquiryBillNo = quoteBill.getString("inquiryno");
			if (!inquiryBillNoList.contains(inquiryBillNo)) {
				inquiryBillNoList.add(inquiryBillNo);
			}
		}
		DynamicObject[] quoInquiryObjs = InquiryUtil.getInquiryBillByBillNo(inquiryBillNoList);
		for (DynamicObject quoteBill : quoteBillObs) {
			String inquiryBillNo = quoteBill.getString("inquiryno");
			for (DynamicObject quoInquiry : quoInquiryObjs) {
				String inquiryNo = quoInquiry.getString("billno");
				if (inquiryBillNo.equals(inquiryNo)) {
					setQuoSupEntry(quoteBill, quoInquiry);
				}
			}
		}
		// The quote result is refreshed before saving, so its changes are saved together with the
		// supplier entry changes.
		InquiryUtil.updateInquiryQuoResult(quoInquiryObjs, inquiryBillNoList);
		// No inquiry loaded means nothing is saved. The save uses the first bill's type for the
		// whole array.
		if (quoInquiryObjs.length > 0) {
			SaveServiceHelper.save(quoInquiryObjs[0].getDynamicObjectType(), quoInquiryObjs);
		}

	}
	
	@Override
	public void afterQuoteAuditOp(List<DynamicObject> quoteBillObs) {
		// 取源头单据内容
		List<String> inquiryBillNoList = new ArrayList<>();
		for (DynamicObject quoteBill : quoteBillObs) {
			String inquiryBillNo = quoteBill.getString("inquiryno");
			if (!inquiryBillNoList.contains(inquiryBillNo)) {
				inquiryBillNoList.add(inquiryBillNo);
			}
		}
		DynamicObject[] quoInquiryObjs = InquiryUtil.getInquiryBillByBillNo(inquiryBillNoList);
		Map<String,String> inquiryMap = new HashMap<>();
		for (DynamicObject quoteBill : quoteBillObs) {
			String inquiryBillNo = quoteBill.getString("inquiryno");
			for (DynamicObject quoInquiry : quoInquiryObjs) {
				String inquiryNo = quoInquiry.getString("billno");
				if (inquiryBillNo.equals(inquiryNo)) {
					setQuoAuditSupEntry(quoteBill, quoInquiry);
					// Rows are renumbered after setQuoAuditSupEntry, which may have appended a new
					// supplier row.
					DynamicObjectUtil.setBillEntrySeq(quoInquiry, "entryentity");
				}
			}
			// Only the first quote bill of each inquiry number triggers updatequote, so that
			// bill's supplier decides which older bills are marked.
			if(!inquiryMap.containsKey(inquiryBillNo)){
				updatequote(inquiryBillNo,quoteBill);
				inquiryMap.put(inquiryBillNo, "");
			}
	        
	    }
		InquiryUtil.updateInquiryQuoResult(quoInquiryObjs, inquiryBillNoList);
		if (quoInquiryObjs.length > 0) {
			SaveServiceHelper.save(quoInquiryObjs[0].getDynamicObjectType(), quoInquiryObjs);
		}
	}

	private void setQuoSupEntry(DynamicObject quoteBill, DynamicObject quoInquiry) {
		DynamicObjectCollection quoSupEntrys = quoInquiry.getDynamicObjectCollection("entryentity");
		DynamicObject supplier = quoteBill.getDynamicObject("supplier");
		String supplierUniqueKey = supplier.getPkValue().toString();
		int removeIndex = -1;
		// The loop runs backwards, so removeIndex ends at the lowest matching index.
		for(int i = quoSupEntrys.size() - 1; i >=0; i--){
			DynamicObject quoSupEntry = quoSupEntrys.get(i);
			// 已经报价了的
			if(InquirySupParticipateUtils.isShowSelect(quoSupEntry)){
				String quoSupKey = quoSupEntry.getDynamicObject("supplier").getPkValue().toString();
				if(supplierUniqueKey.equals(quoSupKey)){
					quoSupEntry.set("supentrystatus", SupInquiryStatusEnum.UNKNOW.getVal());
					quoSupEntry.set("quoter", 0L);
					quoSupEntry.set("quotedate", null);
					if(quoSupEntry.getBoolean("canshow")){
						quoSupEntry.set("supplierbizstatus", SupInquiryStatusEnum.UNKNOW.getVal());
					}
					removeIndex = i;
				}
			}
		}
		
		String supScope = quoInquiry.getString("supscope");
		// At most one row is removed, and only when supscope is "1" and the inquiry is in round
		// "1". For example, matches at 4 and 1 both get reset, but only row 1 is removed.
		if(removeIndex > -1 && "1".equals(supScope) && "1".equals(quoInquiry.get("turns"))) {
			quoSupEntrys.remove(removeIndex);
		}
	}
	
	private void updatequote(String inquiryBillNo,DynamicObject quoteBill) {
		String billno = quoteBill.getString("billno");
		DynamicObjectCollection quoteentryCols = quoteBill.getDynamicObjectCollection("materialentry");
		List<Long> materialList = new ArrayList<>();			 
		 // Entries with a null taxamount are skipped. A taxamount of zero counts, because the test
		 // is zero <= taxamount.
		 for (DynamicObject materialentry : quoteentryCols) {
			 if(materialentry.getBigDecimal("taxamount")!= null 
					 && BigDecimal.ZERO.compareTo(materialentry.getBigDecimal("taxamount")) <= 0) {
				 materialList.add(Long.valueOf(materialentry.getDynamicObject("material").getPkValue().toString()));
			 }
		 }
		 // Each field maps an operator to its value for ORMUtil.load. The filter takes the same
		 // inquiry and supplier, the listed materials, status "A", and every bill number except
		 // this one.
		 Map<String,Map<String, Object>> params = new HashMap<>(3); 
		  Map<String, Object> inquiryBillNoMap = new HashMap<>(1); 
		  inquiryBillNoMap.put("=", inquiryBillNo); 
		  params.put("inquiryno", inquiryBillNoMap); 
		   Map<String, Object> billNoMap = new HashMap<>(1); 
		   billNoMap.put("!=", billno); 
		   params.put("billno", billNoMap);
		  Map<String, Object> materialMap = new HashMap<>(1); 
		  materialMap.put("in", materialList); 
		  params.put("materialentry.material", materialMap);
		  Map<String, Object> entryStatusMap = new HashMap<>(1); 
		  entryStatusMap.put("=", "A"); 
		  params.put("materialentry.entrystatus", entryStatusMap);
		  Map<String, Object> supplierMap = new HashMap<>(1); 
		  supplierMap.put("=", quoteBill.getDynamicObject("supplier").getPkValue()); 
		  params.put("supplier", supplierMap); 
		  String selectFields = "inquiryno,materialentry.entrystatus";  
		  DynamicObject[] hisquoteBills = ORMUtil.load("quo_quote", selectFields, params);
		  // Every loaded entry is set to "B", which removes it from the "A" filter of
		  // QuoteAutoFillServiceImp.getPriceInfoMap.
		  for(DynamicObject bill :hisquoteBills ){ 
			  DynamicObjectCollection materialentrys = bill.getDynamicObjectCollection("materialentry"); 
			  for(DynamicObject entry : materialentrys){ 
				  entry.set("entrystatus", "B"); 
			  }
		  }
		  if (hisquoteBills.length > 0) { 
			  SaveServiceHelper.save(hisquoteBills[0].getDynamicObjectType(), hisquoteBills);
		 }
	}
	
	private void setQuoAuditSupEntry(DynamicObject quoteBill, DynamicObject quoInquiry) {
		DynamicObjectCollection quoSupEntrys = quoInquiry.getDynamicObjectCollection("entryentity");
		boolean isMatched = false;
		DynamicObject supplier = quoteBill.getDynamicObject("supplier");
		String supplierUniqueKey = supplier.getPkValue().toString();
		String openType = quoInquiry.getString("opentype");
		for(DynamicObject quoSupEntry : quoSupEntrys){
			// 已经报价的
			Object quoSupplier = quoSupEntry.get("supplier");
			String quoSupKey = null;
			if (quoSupplier instanceof Long){
				quoSupKey = String.valueOf(quoSupplier);
			} else {
				quoSupKey = ((DynamicObject) quoSupplier).getPkValue().toString();
			}
			if(supplierUniqueKey.equals(quoSupKey)){
				// A matching supplier row counts only if isShowSelect accepts it. Otherwise a new
				// row is appended below.
				if(InquirySupParticipateUtils.isShowSelect(quoSupEntry)){
					if(openType.equals(SouOpenTypeEnum.VISIBLE_AUTOOPEN.getVal())){
						quoSupEntry.set("supentrystatus", SupInquiryStatusEnum.OPENEDTHEBID.getVal());
					}else{
						quoSupEntry.set("supentrystatus", SupInquiryStatusEnum.QUOTEDPRICE.getVal());
					}
					InquirySupParticipateUtils.setSupProjectStatus(quoSupEntry, BizStatusEnum.OPENEDTHEBID);
					String entrycount = quoSupEntry.getString("entrycount");
					// An existing entry count is kept. Only a blank one is set to "1".
					if (StringUtils.isBlank(entrycount)) {
						quoSupEntry.set("entrycount", "1");
					}
					quoSupEntry.set("quoter", RequestContext.get().getUserId());
					quoSupEntry.set("quotedate", TimeServiceHelper.now());
					isMatched = true;
				}
			}
		}
		// The new row copies the inquiry's deadline and round, and is marked as shown with the
		// same status rules as a matched row.
		if(!isMatched){
			DynamicObject newQuoSupEntry = ORMUtil.newDynamicObject(quoSupEntrys.getDynamicObjectType());
			if(openType.equals(SouOpenTypeEnum.VISIBLE_AUTOOPEN.getVal())){
				newQuoSupEntry.set("supentrystatus", SupInquiryStatusEnum.OPENEDTHEBID.getVal());
			}else{
				newQuoSupEntry.set("supentrystatus", SupInquiryStatusEnum.QUOTEDPRICE.getVal());
			}
			InquirySupParticipateUtils.setSupEntryShowSelect(newQuoSupEntry, Boolean.TRUE);
			InquirySupParticipateUtils.setSupProjectStatus(newQuoSupEntry, BizStatusEnum.OPENEDTHEBID);
			InquirySupParticipateUtils.setSupEntryDeadLine(newQuoSupEntry, quoInquiry.getDate("enddate"));
			newQuoSupEntry.set("entryturns", quoInquiry.get("turns"));
			newQuoSupEntry.set("entrycount", "1");
			newQuoSupEntry.set("supplier", supplier.getPkValue());
			newQuoSupEntry.set("quoter", RequestContext.get().getUserId());
			newQuoSupEntry.set("quotedate", TimeServiceHelper.now());
			quoSupEntrys.add(newQuoSupEntry);
		}
	}

}
