package kd.scm.quo.service;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 报价趋势校验工具
 *
 *
 */
public class QuoteToolServiceImp implements IQuoteToolService {

	// 报价上限，报价大于等于此值视为过大
	public static BigDecimal MAX_QUOTE_PRICE = new BigDecimal(10000000000000L);

	/**
	 * 校验报价趋势工具
	 * 
	 * @param quotePrice 报价
	 * @param currPrice  报价上一次价格(建议指定物料 取上次供过物料的价格)
	 * @param basePrice  报价基价
	 * @param trendType  校验趋势类型，默认为1不校验趋势,2报价<=上次的，3报价>=上次的
	 * @return 校验结果 1异常或趋势校验不通过，2.校验通过,3.报价>基价,4.报价过大
	 */
	public int validateQuoteTrend(BigDecimal quotePrice, BigDecimal currPrice, BigDecimal basePrice, String trendType) {
		BigDecimal[] prices = { quotePrice, currPrice, basePrice };
		// This overload always passes "false", so any quote above a given base price returns 3.
		return this.validateQuoteTrend(prices, trendType, "false");
	}

	/**
	 * 校验报价趋势工具 （适用于批量校验
	 * 
	 * @param prices    价格数组：报价、上一次价格(建议指定物料 取上次供过物料的价格)、基价
	 * @param trendType 校验趋势类型，默认为1不校验趋势,2报价<=上次的，3报价>=上次的
	 * @param isLarge   输入的报价能否大于基价
	 * @return 校验结果 1异常或趋势校验不通过，2.校验通过,3.报价>基价,4.报价过大
	 */

	public int validateQuoteTrend(BigDecimal[] prices, String trendType, String isLarge) {
		// 1.校验数组合法性
		if (prices == null || prices.length != 3) {
			return 1;
		}
		// 2.价格不能为空
		BigDecimal quotePrice = prices[0];
		BigDecimal currPrice = prices[1];
		BigDecimal basePrice = prices[2];
		if (quotePrice == null || currPrice == null) {
			return 1;
		}
		// 3.上次成交价为0时不校验
		if (currPrice.compareTo(BigDecimal.ZERO) == 0) {
			// A zero last price returns 2 before the size and base-price checks, so even a quote
			// at or above MAX_QUOTE_PRICE passes.
			return 2;
		}
		// 4.报价太大
		if (quotePrice.compareTo(MAX_QUOTE_PRICE) >= 0) {
			return 4;
		}
		// 5.报价>基价
		if (basePrice != null && quotePrice.compareTo(basePrice) > 0 && StringUtils.equals(isLarge, "false")) {
			// Only the exact string "false" enforces the base-price limit; any other value,
			// including null, skips it.
			return 3;
		}
		// 6.趋势校验
		// 6.1递增趋势， 报价>上次成交价，校验不通过
		if ("2".equals(trendType)) {
			// compareTo ignores scale, so 5.00 against 5 counts as equal and passes.
			if (quotePrice.compareTo(currPrice) > 0) {
				return 1;
			}
		}
		// 6.2递减趋势 报价<上次成交价 校验不通过
		if ("3".equals(trendType)) {
			if (quotePrice.compareTo(currPrice) < 0) {
				return 1;
			}
		}

		// A trendType other than "2" or "3", including null, skips the trend check.
		return 2;

	}

}
