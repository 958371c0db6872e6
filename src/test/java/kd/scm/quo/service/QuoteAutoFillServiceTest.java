/*
 * Tests filling new quotes from supplier 5's latest audited quote of the same inquiry, with rows
 * matched by source entry id. The setup saves currencies 1 and 2, the disabled tax rate 99 and
 * audited quote 801 of XJ-801. The tests add more quotes and exchange rates where they need them.
 */
package kd.scm.quo.service;

import static kd.scm.quo.example.QuoExample.addRow;
import static kd.scm.quo.example.QuoExample.newObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class QuoteAutoFillServiceTest extends QuoTestBase {

    private final IQuoteAutoFillService service = new QuoteAutoFillServiceImp();

    /** Supplier 5's audited quote of XJ-801: row S1 at 10, in the bill's own currency 1; bill dates follow the ids. */
    @BeforeEach
    void saveAuditedQuote() {
        SaveServiceHelper.save(newObject("bd_currency", "id", 1L, "enable", "1"), newObject("bd_currency", "id", 2L, "enable", "1"),
                newObject("bd_taxrate", "id", 99L, "taxrate", BigDecimal.ONE, "enable", "0"),
                auditedQuote(801L, "XJ-801", "S1", 1L, 13L));
    }

    /**
     * billdate is id milliseconds after the epoch, so a higher id is a later bill. A quoteCurrency
     * that differs from the bill's curr 1 needs an exchange rate of type 3.
     */
    private static DynamicObject auditedQuote(Long id, String inquiryNo, String srcEntryId, Long quoteCurrency, Long taxrate) {
        DynamicObject quote = newObject("quo_quote", "id", id, "inquiryno", inquiryNo, "billstatus", "C", "bizpartner", 10L,
                "supplier", 5L, "curr", 1L, "exchtype", 3L, "billdate", new Date(id));
        addRow(quote, "materialentry", "srcentryid", srcEntryId, "entrystatus", "A", "price", BigDecimal.TEN, "taxrate",
                new BigDecimal(13), "taxrateid", taxrate, "quotecurr", quoteCurrency, "quoturns", "1");
        return quote;
    }

    /**
     * One row of quantity 3 with no price, matched to the audited row by srcEntryId.
     */
    private static DynamicObject newQuote(String autoFillNos, String srcEntryId) {
        DynamicObject quote = newObject("quo_quote", "id", 900L, "inquiryno", "XJ-801", "autofillno", autoFillNos);
        addRow(quote, "materialentry", "srcentryid", srcEntryId, "qty", new BigDecimal(3));
        return quote;
    }

    private static Map<String, String> marked(String inquiryNo) {
        Map<String, String> autoBillNoMap = new HashMap<>();
        autoBillNoMap.put(inquiryNo, "1");
        return autoBillNoMap;
    }

    /**
     * Compares the four values as one string so that a failure shows all of them; only the first
     * row of the first quote is read.
     */
    private static void assertFilled(List<DynamicObject> quotes, String price, String taxrate, String amount, String sumtaxamount) {
        DynamicObject row = quotes.get(0).getDynamicObjectCollection("materialentry").get(0);
        assertEquals(price + " " + taxrate + " " + amount + " " + sumtaxamount, row.getBigDecimal("price").toPlainString() + " "
                + row.getBigDecimal("taxrate") + " " + row.getBigDecimal("amount") + " " + quotes.get(0).getBigDecimal("sumtaxamount"));
    }

    @Test
    void autoFillTakesTheLastPriceAndRecalculates() {
        // Price 10 times quantity 3 gives amount 30.00; with 13% tax, 30 × 1.13 gives sumtaxamount
        // 33.90.
        assertFilled(service.autoFillLastPrice(Collections.singletonList(newQuote(null, "S1")), Arrays.asList("XJ-801")),
                "10", "13", "30.00", "33.90");
        assertFilled(service.autoFillLastPriceMap(Collections.singletonList(newQuote(null, "S1")), marked("XJ-801"), 5L),
                "10", "13", "30.00", "33.90");
        // Supplier 6 has no audited quote, so the sum stays zero; signum ignores the scale.
        assertTrue(service.autoFillLastPriceMap(Collections.singletonList(newQuote(null, "S1")), marked("XJ-801"), 6L).get(0)
                .getBigDecimal("sumtaxamount").signum() == 0);
        // A null list of inquiry numbers gives an empty list, not the quotes passed in.
        assertTrue(service.autoFillLastPrice(Collections.singletonList(newQuote(null, "S1")), null).isEmpty());
    }

    @Test
    void priceInfoBySourceEntry() {
        assertEquals(BigDecimal.TEN, service.getPriceInfoMap(Arrays.asList("XJ-801")).get("S1").get("price"));
        assertEquals("1", service.getPriceInfoMap(Arrays.asList("XJ-801"), 5L).get("S1").get("quoturns"));
        assertTrue(service.getPriceInfoMap(Arrays.asList("XJ-801"), 6L).isEmpty());

        // 804 has a later billdate than 801, so its price of 12 is expected to win for row S1.
        DynamicObject newer = auditedQuote(804L, "XJ-801", "S1", 1L, 13L);
        newer.getDynamicObjectCollection("materialentry").get(0).set("price", new BigDecimal(12));
        SaveServiceHelper.save(newer);
        assertEquals(new BigDecimal(12), service.getPriceInfoMap(Arrays.asList("XJ-801")).get("S1").get("price"));
    }

    @Test
    void aMissingOrZeroRateEndsTheScanAndADisabledTaxRateIsLeftOut() {
        // 802's row is in currency 2 while its bill is in currency 1; 803's row uses the disabled
        // tax rate 99.
        SaveServiceHelper.save(auditedQuote(802L, "XJ-802", "S2", 2L, 13L), auditedQuote(803L, "XJ-803", "S3", 1L, 99L));
        assertTrue(service.getPriceInfoMap(Arrays.asList("XJ-802")).isEmpty());
        BaseDataServiceHelper.setExchangeRate(3L, 2L, 1L, BigDecimal.ZERO);
        assertTrue(service.getPriceInfoMap(Arrays.asList("XJ-802")).isEmpty());
        // With a nonzero rate of 7 the row is taken, but its price stays 10, unconverted.
        BaseDataServiceHelper.setExchangeRate(3L, 2L, 1L, new BigDecimal(7));
        assertEquals(BigDecimal.TEN, service.getPriceInfoMap(Arrays.asList("XJ-802")).get("S2").get("price"));
        // The shared setup does not clear exchange rates, so the rate is removed here.
        BaseDataServiceHelper.setExchangeRate(3L, 2L, 1L, null);
        assertTrue(service.getPriceInfoMap(Arrays.asList("XJ-803")).isEmpty());

        // nothing to take over: the rows are reset and get the supplier's tax rate
        List<DynamicObject> reset = service.autoFillLastPriceMap(Collections.singletonList(newQuote(null, "S3")), marked("XJ-803"), 5L);
        assertFilled(reset, "0", "13", "0", "0");
        // The 13 comes from supplier 5's tax rate saved in QuoTestBase.
        assertEquals(13L, reset.get(0).getDynamicObjectCollection("materialentry").get(0).getLong("taxrateid_id"));
    }

    @Test
    void autoFillNumbersOfAllBills() {
        Map<String, String> expected = marked("XJ-801");
        expected.put("XJ-802", "1");
        expected.put("XJ-803", "1");
        // "XJ-801, XJ-802" is split at the comma and trimmed, so XJ-802 appears without its
        // leading space.
        assertEquals(expected, service.getAutoFillNoMap(Arrays.asList(newQuote("XJ-801, XJ-802", "S1"), newQuote("XJ-803", "S1"))));
    }
}
