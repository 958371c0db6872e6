/*
 * Tests what the quote operation service writes back to an inquiry when a quote is audited or
 * unaudited: supplier 5's row, the inquiry's supplierstatus and the status of supplier 5's other
 * quotes. The setup saves inquiry XJ-601 together with material 7 and quotes 701 to 703. Each test
 * passes a newly built quote object, then reloads the inquiry and the quotes to see what was
 * saved.
 */
package kd.scm.quo.service;

import static kd.scm.quo.example.QuoExample.addRow;
import static kd.scm.quo.example.QuoExample.newObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class QuoteOperateServiceTest extends QuoTestBase {

    private final IQuoteOperateService service = new QuoteOperateServiceImp();

    /** Inquiry XJ-601 invites supplier 5; quote 701 of supplier 5 is audited, 702 is its older quote, 703 another's. */
    @BeforeEach
    void saveInquiryAndQuotes() {
        // Invites supplier 5 (supscope 2) in round 1; supplier 5's row is the only one, so row 0
        // is the one read back.
        DynamicObject inquiry = newObject("sou_inquiry", "id", 601L, "billno", "XJ-601", "supscope", "2", "turns", "1", "opentype", "2");
        addRow(inquiry, "entryentity", "supplier", 5L, "canshow", true, "supentrystatus", "A");
        SaveServiceHelper.save(inquiry, newObject("bd_material", "id", 7L), quote(701L, "XJ-601", 5L), quote(702L, "XJ-601", 5L),
                quote(703L, "XJ-601", 9L));
    }

    private static DynamicObject quote(Long id, String inquiryNo, Long supplier) {
        DynamicObject quote = newObject("quo_quote", "id", id, "billno", "BJ-" + id, "inquiryno", inquiryNo, "supplier", supplier);
        addRow(quote, "materialentry", "material", 7L, "entrystatus", "A", "taxamount", BigDecimal.TEN);
        return quote;
    }

    private static DynamicObject inquiry(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, "sou_inquiry");
    }

    private static String entryStatus(Long quoteId) {
        return BusinessDataServiceHelper.loadSingle(quoteId, "quo_quote").getDynamicObjectCollection("materialentry").get(0).getString("entrystatus");
    }

    @Test
    void auditMarksMyRowQuotedAndClosesMyOlderQuotes() {
        service.afterQuoteAuditOp(Collections.singletonList(quote(701L, "XJ-601", 5L)));
        DynamicObject myRow = inquiry(601L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("B", myRow.getString("supentrystatus"));
        assertEquals("C", myRow.getString("supplierbizstatus"));
        // The signed-in user from QuoTestBase becomes the quoter.
        assertEquals("100", myRow.getString("quoter"));
        assertEquals("B", inquiry(601L).getString("supplierstatus"));
        // 702, supplier 5's other quote, is closed to B, while 703 of supplier 9 keeps A.
        assertEquals("B", entryStatus(702L));
        assertEquals("A", entryStatus(703L));
    }

    @Test
    void unauditResetsMyRow() throws Exception {
        List<DynamicObject> quotes = Collections.singletonList(quote(701L, "XJ-601", 5L));
        service.afterQuoteAuditOp(quotes);
        service.afterQuoteUnAuditOp(quotes);
        DynamicObject myRow = inquiry(601L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("A", myRow.getString("supentrystatus"));
        assertEquals(0L, myRow.getLong("quoter"));
        assertEquals("A", inquiry(601L).getString("supplierstatus"));
    }

    @Test
    void unauditRemovesTheRowThatTheAuditAddedToAFirstRoundPublicInquiry() throws Exception {
        // Public scope (supscope 1), round 1 and open type 1, with only supplier 9 invited;
        // supplier 5's quote arrives uninvited.
        DynamicObject inquiry = newObject("sou_inquiry", "id", 602L, "billno", "XJ-602", "supscope", "1", "turns", "1", "opentype", "1");
        addRow(inquiry, "entryentity", "supplier", 9L, "canshow", true, "supentrystatus", "A");
        // Supplier 9 is saved alongside, so the row's supplier reference exists in the store.
        SaveServiceHelper.save(inquiry, newObject("bd_supplier", "id", 9L));
        List<DynamicObject> quotes = Collections.singletonList(quote(704L, "XJ-602", 5L));
        service.afterQuoteAuditOp(quotes);
        // The audit appends a row for supplier 5 after supplier 9's row, hence index 1 and seq 2.
        DynamicObject added = inquiry(602L).getDynamicObjectCollection("entryentity").get(1);
        assertEquals(5L, added.getDynamicObject("supplier").getPkValue());
        assertEquals("C", added.getString("supentrystatus"));
        assertEquals(2, added.get("seq"));
        assertTrue(added.getBoolean("canshow"));

        service.afterQuoteUnAuditOp(quotes);
        // The unaudit removes that row again rather than only resetting it.
        assertEquals(1, inquiry(602L).getDynamicObjectCollection("entryentity").size());
        assertEquals("A", inquiry(602L).getString("supplierstatus"));
    }
}
