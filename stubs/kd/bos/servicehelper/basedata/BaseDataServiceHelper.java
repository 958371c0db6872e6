// Stand-in for the host platform (kd.bos): the exchange rates set for a rate table and two currencies.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseDataServiceHelper {

    private static final Map<String, BigDecimal> RATES = new HashMap<>();

    /** Played by the tests: the rate from one currency to another. */
    public static void setExchangeRate(long exchType, long fromCurrency, long toCurrency, BigDecimal rate) {
        RATES.put(exchType + "/" + fromCurrency + "/" + toCurrency, rate);
    }

    public static BigDecimal getExchangeRate(long exchType, long fromCurrency, long toCurrency, Date date) {
        return RATES.get(exchType + "/" + fromCurrency + "/" + toCurrency);
    }
}
