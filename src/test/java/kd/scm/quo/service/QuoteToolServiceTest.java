/*
 * Checks the codes that validateQuoteTrend returns in its four-argument form (quote, last, base,
 * mode) and in its array form ([quote, last, base], mode, flag).
 */
package kd.scm.quo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class QuoteToolServiceTest {

    private final IQuoteToolService tool = new QuoteToolServiceImp();

    /**
     * Builds [quote, last, base] from any values via toString, so strings such as "1E+14" work and
     * the quote may be null.
     */
    private static BigDecimal[] prices(Object quote, Object last, Object base) {
        return new BigDecimal[]{quote == null ? null : new BigDecimal(quote.toString()),
                new BigDecimal(last.toString()), new BigDecimal(base.toString())};
    }

    @Test
    void fourArgumentFormHoldsTheBasePriceAndTheArrayFormMayLiftIt() {
        assertEquals(3, tool.validateQuoteTrend(new BigDecimal(21), BigDecimal.TEN, new BigDecimal(20), "1"));
        assertEquals(2, tool.validateQuoteTrend(new BigDecimal(19), BigDecimal.TEN, new BigDecimal(20), "1"));
        // These are the same prices as in the first check, but the array form with flag "true"
        // gives 2 instead of 3.
        assertEquals(2, tool.validateQuoteTrend(prices(21, 10, 20), "1", "true"));
        // a material without a base price has no limit to exceed
        assertEquals(2, tool.validateQuoteTrend(new BigDecimal(21), BigDecimal.TEN, null, "1"));
    }

    @Test
    void returnCodes() {
        // A one-element array gives 1.
        assertEquals(1, tool.validateQuoteTrend(new BigDecimal[]{BigDecimal.ONE}, "1", "false"));
        assertEquals(1, tool.validateQuoteTrend(prices(null, 10, 20), "1", "false"));
        assertEquals(2, tool.validateQuoteTrend(prices("1E+14", 0, 20), "1", "false"));
        assertEquals(4, tool.validateQuoteTrend(prices("1E+13", 10, "1E+14"), "1", "false"));
        assertEquals(1, tool.validateQuoteTrend(prices(11, 10, 20), "2", "false"));
        // In mode 3, a price of 9, below the last price of 10, gives 1, while 11, above it, gives
        // 2.
        assertEquals(1, tool.validateQuoteTrend(prices(9, 10, 20), "3", "false"));
        assertEquals(2, tool.validateQuoteTrend(prices(11, 10, 20), "3", "false"));
    }
}
