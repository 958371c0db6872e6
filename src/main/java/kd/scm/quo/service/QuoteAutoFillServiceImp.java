/*
 * Fills quote bill rows with the price data from the newest audited quote bills already submitted
 * for the given inquiry numbers. The inquiry numbers become a map whose values mark the inquiries
 * that are always filled. getPriceInfoMap loads the audited quo_quote bills for one supplier, or
 * for the current user's business partners. fillWrapInfoMap reduces those bills to one value map
 * per source entry id. dealPriceInfo then copies the matching values into each row and
 * recalculates the bill through Cal4MultCurrencyObj, or zeroes every row when nothing was found.
 * Exchange rates are cached per call in a map keyed by currency pair and exchange type.
 */
package kd.scm.quo.service;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.cal.Cal4MultCurrencyObj;
import kd.scm.quo.common.QuoCommonUtil;

/**
 * 报价单相关单据自动带入公共类
 * 
 */
public class QuoteAutoFillServiceImp implements IQuoteAutoFillService {
    /**
     * Field key for the quote round, read from the stored entries and written to the target rows.
     */
    private static final String QUO_TURNS = "quoturns";

    // 报价单自动带出该供应商所有我过往参与的寻源单提交底稿最后一次的报价信息
    @Override
    public List<DynamicObject> autoFillLastPrice(List<DynamicObject> infos,List<String> autoFillNos) {
        // A null list returns an empty list rather than the input bills, unlike the map overloads
        // below, which return infos.
        if (autoFillNos == null) {
            return Collections.emptyList();
        }
        Map<String, String> autoBillNoMap = new HashMap<String, String>(autoFillNos.size());
        // Each number is mapped to "1", which in fillPriceInfo forces rows to be filled even when
        // their historical round equals the bill's current round.
        for (String autoFillNo : autoFillNos) {
            autoBillNoMap.put(autoFillNo, "1");
        }
        return autoFillLastPriceMap(infos, autoBillNoMap);
    }

    @Override
    @Deprecated
    public List<DynamicObject> autoFillLastPriceMap(List<DynamicObject> infos,Map<String,String> autoBillNoMap) {
        // Passing a null supplier makes the query filter by the current user's business partners
        // instead of a single supplier.
        return autoFillLastPriceMap(infos, autoBillNoMap, null);
    }

    @Override
    public List<DynamicObject> autoFillLastPriceMap(List<DynamicObject> infos,
            Map<String, String> autoBillNoMap, Long supplierId) {
        // A null input returns infos untouched. An empty map also leaves the rows untouched,
        // because dealPriceInfo is then never reached and no row is zeroed.
        if(infos==null||autoBillNoMap==null) {
            return infos;
        }
        if(autoBillNoMap.size()>0){
            String[] inquiryNos = autoBillNoMap.keySet().toArray(new String[0]);
            Map<String, Map<String, Object>> wrapInfoMap = getPriceInfoMap(Arrays.asList(inquiryNos),supplierId);
            dealPriceInfo(infos, wrapInfoMap,autoBillNoMap,supplierId);
        }
        return infos;
    }

    @Override
    public Map<String,Map<String,Object>> getPriceInfoMap(List<String> inquiryNos) {
        return getPriceInfoMap(inquiryNos, null);
    }

    @Override
    public Map<String, Map<String, Object>> getPriceInfoMap(List<String> inquiryNos,
            Long supplierId) {
        QFilter[] qFilters = null ;
        // Both filter sets keep only audited bills and material entries in status "A".
        // QuoteOperateServiceImp.updatequote sets superseded entries to "B", which keeps them out
        // of these results.
        if (supplierId == null) {
            qFilters = new QFilter[] {
                    new QFilter("inquiryno", "in", inquiryNos),
                    new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()),
                    new QFilter("materialentry.entrystatus", "=", "A"),
                    new QFilter("bizpartner", "in", BizPartnerUtil.getBizPartnerIds())};
        }else {
            qFilters = new QFilter[] {
                    new QFilter("inquiryno", "in", inquiryNos),
                    new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()),
                    new QFilter("materialentry.entrystatus", "=", "A"),
                    new QFilter("supplier", "=", supplierId)};
        }
        // The sort is by inquiry number ascending, then bill date descending, so the newest bill
        // of each inquiry comes first for the putIfAbsent in fillWrapInfoMap.
        DynamicObject[] quoteBillsDyns =
                BusinessDataServiceHelper.load("quo_quote",
                        "id,curr,exchtype,materialentry.srcentryid,materialentry.taxrateid,"
                        + "materialentry.taxrate,materialentry.price,"
                                + "materialentry.taxprice,materialentry.quotecurr,materialentry.exrate,"
                                + "materialentry.entryquotation,materialentry.quoturns",
                        qFilters, "inquiryno,billdate desc");
        // A null result becomes an empty map, so callers take the zero-fill branch of
        // dealPriceInfo.
        if (quoteBillsDyns == null) {
            return new HashMap<>();
        }
        return fillWrapInfoMap(quoteBillsDyns);
    }

    /**
     * 填充WrapInfoMap
     * @param quoteBillsDyns 报价单数据
     * @return WrapInfoMap
     */
    private Map<String, Map<String, Object>> fillWrapInfoMap(DynamicObject[] quoteBillsDyns) {
        // Keyed by srcentryid. Bills come newest first, so the first entry of a srcentryid stays.
        Map<String, Map<String, Object>> wrapInfoMap = new HashMap<>();
        // The rate cache is shared by all entries of all loaded bills, so each currency and
        // exchange type combination is looked up once per call.
        Map<String,BigDecimal> exrateMap=new HashMap<>();
        for (DynamicObject dynamicObject : quoteBillsDyns) {
            DynamicObjectCollection materialentry =
                    dynamicObject.getDynamicObjectCollection("materialentry");
            for (DynamicObject entry : materialentry) {
                DynamicObject quotecurr =  entry.getDynamicObject("quotecurr");
                // Scanning stops at the first entry whose quote currency is missing or disabled,
                // or whose rate to the bill currency cannot be found. The map built so far is
                // returned, and later entries and bills are ignored. The computed rate serves only
                // as this check; the stored exrate comes from the entry itself.
                if(quotecurr!=null&&quotecurr.getBoolean("enable")){
                    BigDecimal exrate=dealExrateInfo(entry, dynamicObject,exrateMap);
                    if(exrate==null){
                        return wrapInfoMap ;
                    }
                }else{
                    return wrapInfoMap ;
                }
                // An entry with a disabled tax rate is skipped but does not stop the scan.
                if(validateTaxrate(entry)){
                    wrapInfoMap.putIfAbsent(entry.getString("srcentryid"), wrapInfoMap(entry));
                }
            }
        }
        return wrapInfoMap;
    }

	/**
     * 设置wrapInfoMap子map
     * @param entry 报价单分录
     * @return wrapInfoMap子map
     */
    protected Map<String, Object> wrapInfoMap(DynamicObject entry) {
        // The tax rate and currency are stored as objects, and the prices as BigDecimal values,
        // for dealQuoRowInfo to copy into a row.
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("taxrateid", entry.getDynamicObject("taxrateid"));
        infoMap.put("taxrate", entry.getBigDecimal("taxrate"));
        infoMap.put("price", entry.getBigDecimal("price"));
        infoMap.put("taxprice", entry.getBigDecimal("taxprice"));
        infoMap.put("quotecurr", entry.getDynamicObject("quotecurr"));
        infoMap.put("exrate", entry.getBigDecimal("exrate"));
        String quotation = entry.getString("entryquotation");
        // A blank quotation becomes "0", the same default that setDefaultRowValue writes.
        infoMap.put("entryquotation", StringUtils.isBlank(quotation) ? "0" : quotation);
        infoMap.put(QUO_TURNS, entry.getString(QUO_TURNS));
        return infoMap;
    }

    @Deprecated
    protected void dealPriceInfo(List<DynamicObject> infos,
            Map<String, Map<String, Object>> wrapInfoMap) {
        // The empty inquiry map means no inquiry is marked "1", so rows whose historical round
        // equals the current round are never filled on this path.
        dealPriceInfo(infos, wrapInfoMap, new HashMap(),null);
    }

    /**
     * 填充报价信息
     * @param infos 需要填充的数据
     * @param wrapInfoMap 要封装的wrapInfoMap
     * @param autoBillNoMap 带出下拉框选择下的寻源单号
     * @param supplierId 供应商id
     */
    protected void dealPriceInfo(List<DynamicObject> infos,
            Map<String, Map<String, Object>> wrapInfoMap,
            Map<String, String> autoBillNoMap, Long supplierId) {

        // With no price data, every bill has its three totals reset to zero, and every row is
        // reset and stamped with the current round.
        if (wrapInfoMap != null && wrapInfoMap.size() > 0) {
            fillPriceInfo(infos, wrapInfoMap, autoBillNoMap, supplierId);
        } else {
            // 即使是未填充信息，也应给每一行写上供应商税率信息
            DynamicObject supplierDO = getSupplier(supplierId);
            for (DynamicObject info : infos) {
                DynamicObjectCollection materialentry =
                        info.getDynamicObjectCollection("materialentry");
                info.set("sumamount", BigDecimal.ZERO);
                info.set("sumtaxamount", BigDecimal.ZERO);
                info.set("sumtax", BigDecimal.ZERO);

                for (DynamicObject row : materialentry) {
                    // 历史轮次取当前轮次
                    row.set(QUO_TURNS, info.get("turnscount"));
                    setDefaultRowValue(row);

                    // The supplier's default tax rate overwrites the zero rate that
                    // setDefaultRowValue just wrote, which is why the reset must come first.
                    if (supplierDO != null) {
                        row.set("taxrateid_id", supplierDO.get("taxrate.id"));
                        row.set("taxrate", supplierDO.get("taxrate.taxrate"));
                    }
                }
            }
        }
    }

    /**
     * 设置行的默认值
     * 
     * @param row 报价单行
     */
    protected void setDefaultRowValue(DynamicObject row) {
        // A null row is ignored. The quote currency and exchange rate are not reset here.
        if (row != null) {
            row.set("taxamount", BigDecimal.ZERO);
            row.set("amount", BigDecimal.ZERO);
            row.set("tax", BigDecimal.ZERO);
            // 设置默认税率为空
            row.set("taxrate", BigDecimal.ZERO);
            row.set("taxrateid", null);
            row.set("price", BigDecimal.ZERO);
            row.set("taxprice", BigDecimal.ZERO);
            row.set("entryquotation", "0");
        }

    }

    /**
     * 取指定的供应商，未指定时取当前用户对应的第一个供应商
     * @param supplierId 供应商id
     * @return 供应商
     */
    private DynamicObject getSupplier(Long supplierId) {
        // An explicit id wins. Otherwise the first supplier linked to the current user's business
        // partner is used. An empty list yields null, and callers then skip the tax rate default.
        QFilter idfilter = null;
        if (supplierId != null) {
            idfilter = new QFilter("id", "=", supplierId);
        } else {
            List<Long> supList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            if (!supList.isEmpty()) {
                idfilter = new QFilter("id", "=", supList.get(0));
            }
        }
        if (idfilter != null) {
            return QueryServiceHelper.queryOne("bd_supplier",
                            "id,group.id,taxrate.id,taxrate.taxrate,paymentcurrency",
                            new QFilter[] {idfilter});
        }
        return null;
    }

    /**
     * 按报价信息填充报价单行并重算
     * @param infos 需要填充的数据
     * @param wrapInfoMap 要封装的wrapInfoMap
     * @param autoBillNoMap 带出下拉框选择下的寻源单号
     * @param supplierId 供应商id
     */
    private void fillPriceInfo(List<DynamicObject> infos,
            Map<String, Map<String, Object>> wrapInfoMap, Map<String, String> autoBillNoMap, Long supplierId) {
        // One calculator instance recalculates every bill in the list.
        Cal4MultCurrencyObj obj = new Cal4MultCurrencyObj();
        DynamicObject supplierDO = getSupplier(supplierId);
        for (DynamicObject info : infos) {
            DynamicObjectCollection materialentry =
                    info.getDynamicObjectCollection("materialentry");
            String turns = info.getString("turns");
            for (DynamicObject row : materialentry) {
                String newestturns = row.getString("newestturns");
                //这个inquiryno就是自动带入表结构inquiryno，要注意
                String value = autoBillNoMap.get(info.getString("inquiryno"));
                // 当历史轮次=当前轮次，不带出最后轮次的数据
                if (StringUtils.isNotBlank(newestturns) && StringUtils.equals(turns, newestturns)
                        && !"1".equals(value)) {
                    row.set(QUO_TURNS, info.get("turnscount"));
                    if (supplierDO != null) {
                        row.set("taxrateid_id", supplierDO.get("taxrate.id"));
                        row.set("taxrate", supplierDO.get("taxrate.taxrate"));
                    }
                    continue;
                }
                String srcentryid = row.getString("srcentryid");
                // Rows with no matching source entry keep their values, but they still take part
                // in the recalculation of the whole bill.
                Map<String, Object> valueMap = wrapInfoMap.get(srcentryid);
                if (valueMap != null) {
                    dealQuoRowInfo(row, info, valueMap);
                    BigDecimal price = (BigDecimal) valueMap.get("price");
                    // A null or zero stored price (compareTo also treats 0.00 as zero) replaces
                    // the copied tax rate with the supplier's default.
                    if ((price == null || price.compareTo(BigDecimal.ZERO) == 0)
                            && supplierDO != null) {
                        row.set("taxrateid_id", supplierDO.get("taxrate.id"));
                        row.set("taxrate", supplierDO.get("taxrate.taxrate"));
                    }
                }
            }
            //重算单据
            obj.reCalBill(info, "materialentry");
            //计算金额
            Cal4MultCurrencyObj.calCost(info, "materialentry");
        }
    }

    /**
     * 用报价信息填充报价单行；
     * 历史报价轮次不为空且等于当前轮次时，报价轮次取当前轮次
     * @param row 报价单行
     * @param info 当前的报价单
     * @param valueMap Map结构的报价信息
     */
    protected void dealQuoRowInfo(DynamicObject row, DynamicObject info,
            Map<String, Object> valueMap) {
        // Any null argument leaves the row unchanged.
        if (row != null && info != null && valueMap != null) {
            String newestturns = row.getString("newestturns");
            String turns = info.getString("turns");
            row.set("taxrateid", valueMap.get("taxrateid"));
            row.set("taxrate", valueMap.get("taxrate"));
            row.set("price", valueMap.get("price"));
            row.set("taxprice", valueMap.get("taxprice"));
            Object value = valueMap.get("quotecurr");
            // Only the quote currency is protected against a null stored value. The other fields
            // are overwritten even with null.
            if (value != null) {
                row.set("quotecurr", value);
            }
            row.set("exrate", valueMap.get("exrate"));
            row.set("entryquotation", valueMap.get("entryquotation"));
            // 历史轮次与当前轮次不相等取历史报价轮次，相等则取当前轮次
            if (StringUtils.isNotBlank(newestturns) && StringUtils.equals(turns, newestturns)) {
                row.set(QUO_TURNS, info.get("turnscount"));
            } else {
                row.set(QUO_TURNS, valueMap.get(QUO_TURNS));
            }
        }
    }

    /**
     * 判断是否有效税率id，判断是否禁用，禁用则返回false
     * @param entry 报价单行
     * @return 判断结果
     */
    protected boolean validateTaxrate(DynamicObject entry) {
        // A missing tax rate or an id of 0 counts as valid. Only a real tax rate that is disabled
        // returns false.
        DynamicObject taxrate = entry.getDynamicObject("taxrateid");
        if (taxrate != null) {
            long taxrateId = taxrate.getLong("id");
            if (taxrateId != 0) {
                return taxrate.getBoolean("enable");
            }
        }
        return true;
    }

	/**
	 * Returns the rate from the entry's quote currency to the bill currency, or null when either
	 * id is 0, an argument is null, or no non-zero rate exists.
	 */
	public BigDecimal dealExrateInfo(DynamicObject entry,DynamicObject info,Map<String, BigDecimal> exrateMap) {
		/**
		 * 对应的币种转换key
		 */
		StringBuilder keyBuilder = new StringBuilder();
		BigDecimal exrate=null;
		if (entry != null && exrateMap != null) {
			long quoCurrId = entry.getLong("quotecurr_id");
            long currId=info.getLong("curr_id");
            long exchtype = info.getLong("exchtype_id");
			if (0 != currId && 0 != quoCurrId) {
				// The same currency needs no lookup and yields 1.
				if (currId == quoCurrId) {
					return BigDecimal.ONE;
				}
				// The key joins quote currency, exchange type and bill currency, e.g. 7, 3 and 1
				// give "7--3--1".
				String rowKey = keyBuilder.append(quoCurrId).append("--").
						append(exchtype).append("--").append(currId).toString();
				// The rate is taken at the current time, not at the bill date. A zero rate is
				// mapped to null, and computeIfAbsent stores no mapping for null, so a failed pair
				// is queried again on the next call.
				exrate = exrateMap.computeIfAbsent(rowKey,
						key -> {
							BigDecimal rate = BaseDataServiceHelper.getExchangeRate(exchtype,
										quoCurrId, currId, TimeServiceHelper.now());
							if (null == rate || rate.compareTo(BigDecimal.ZERO) == 0) {
								rate = null;
							}
							return rate;
						});
			}
		}
		return exrate;
	}

    @Override
    public Map<String, String> getAutoFillNoMap(List<DynamicObject> bills) {
        // One map is shared across all bills, each bill adding its own entries through
        // QuoCommonUtil.
        Map<String, String> autoBillNoMap = new HashMap<>();
        for (DynamicObject bill : bills) {
            QuoCommonUtil.getAutoFillNoMap(autoBillNoMap, bill);
        }
        return autoBillNoMap;
    }
}
