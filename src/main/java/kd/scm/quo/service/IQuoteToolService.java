package kd.scm.quo.service;

import java.math.BigDecimal;

/**
 * 报价趋势校验服务
 */
public interface IQuoteToolService {

	/**
	 * 校验报价趋势
	 * 
	 * @return 1异常或趋势校验不通过，2.校验通过,3.报价>基价,4.报价过大
	 */
	int validateQuoteTrend(BigDecimal quotePrice, BigDecimal currPrice, BigDecimal basePrice, String trendType);

	/**
	 * 校验报价趋势（适用于批量校验）
	 * 
	 * @return 1异常或趋势校验不通过，2.校验通过,3.报价>基价,4.报价过大
	 */
	int validateQuoteTrend(BigDecimal[] prices, String trendType, String isLarge);
}
