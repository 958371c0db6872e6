/*
 * Checks the inquiry service against six inquiry bills that differ in supplier scope, bill status,
 * org and end date, and in whether supplier 5 has a row it may see. JUnit runs the base class's
 * @BeforeEach first, so these bills go into a freshly emptied store with user 100 signed in. The
 * bills are saved as sou_inquiry but read through quo_inquiry, so the filter checks need both
 * entities to read the same bills.
 */
package kd.scm.quo.service;

import static kd.scm.quo.example.QuoExample.addRow;
import static kd.scm.quo.example.QuoExample.newObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class QuoInquiryServiceTest extends QuoTestBase {

    private final IQuoInquiryService service = new QuoInquiryServiceImp();

    /**
     * Invited inquiries where my supplier 5 is to quote (501), has quoted (502), is opened (503),
     * in bid status D (504) and not shown (506); 505 is public, of org 2 and over.
     */
    @BeforeEach
    void saveInquiries() {
        // inquiry() adds supplier 5's row first, so it stays row 0, which the decline test reads
        // back.
        DynamicObject toQuote = inquiry(501L, "2", "A", 1L, inDays(1), "A", true);
        // Supplier 8 has declined, and this row alone makes verifyQuote fail for suppliers 5 and 8
        // together.
        addRow(toQuote, "entryentity", "supplier", 8L, "canshow", true, "supentrystatus", "D");
        // Only this row's deadline has passed; the bill's own end date is a day ahead.
        addRow(toQuote, "entryentity", "supplier", 7L, "canshow", true, "supentrystatus", "A", "deadline", inDays(-1));
        SaveServiceHelper.save(toQuote, inquiry(502L, "2", "B", 1L, null, "B", true), inquiry(503L, "2", "C", 1L, null, "C", true),
                inquiry(504L, "2", "D", 1L, null, "A", true), inquiry(505L, "1", "A", 2L, inDays(-1), null, false),
                inquiry(506L, "2", "A", 1L, null, "A", false));
    }

    private static DynamicObject inquiry(Long id, String supscope, String bizstatus, Long org, Date enddate, String myStatus, boolean shown) {
        DynamicObject inquiry = newObject("sou_inquiry", "id", id, "billno", "XJ-" + id, "billstatus", "C", "supscope", supscope,
                "bizstatus", bizstatus, "org", org, "enddate", enddate);
        if (myStatus != null) {
            addRow(inquiry, "entryentity", "supplier", 5L, "canshow", shown, "supentrystatus", myStatus);
        }
        return inquiry;
    }

    @Test
    void filtersKeepScopeOneAndInquiriesShownToMySupplier() {
        // 506 drops because its row has canshow false. 505 stays without a row, being of supscope
        // 1.
        assertEquals(setOf(501L, 502L, 503L, 504L, 505L), ids("quo_inquiry", service.getFilters()));
    }

    @Test
    void todoFilterKeepsBizStatusABCOfPermittedOrgs() {
        PermissionServiceHelper.setPermOrgs(100L, Arrays.asList(1L));
        // 504 drops for status D and 505 for org 2; 506 is expected to be out too.
        assertEquals(setOf(501L, 502L, 503L), ids("quo_inquiry", Collections.singletonList(service.getInquiryTodoFilter())));
    }

    @Test
    void todoInfosInThreeGroups() {
        // The bills are grouped by supplier 5's row status A, B and C. 504 has A but is out
        // because its bill status is D.
        assertTodo(service.getInquiryTodoInfos(), setOf(501L), setOf(502L), setOf(503L));
    }

    @Test
    void verifyUnQuote() {
        assertEquals(true, service.verifyUnQuote(501L).get("result"));
        // 502 is already quoted, 504 has status D, 505 has no row and is past its end date, and
        // 506 is hidden.
        for (Long refused : new Long[]{502L, 504L, 505L, 506L}) {
            assertEquals(false, service.verifyUnQuote(refused).get("result"), "inquiry " + refused);
        }
        // An id given as a String gives an empty map, not a result.
        assertTrue(service.verifyUnQuote("501").isEmpty());
    }

    @Test
    void verifyQuoteRefusesADeclinedSupplierOrAPassedDeadline() {
        assertEquals(true, service.verifyQuote(501L, Arrays.asList(5L)).get("result"));
        assertEquals(false, service.verifyQuote(501L, Arrays.asList(5L, 8L)).get("result"));
        assertEquals(false, service.verifyQuote(501L, Arrays.asList(7L)).get("result"));
        assertEquals(false, service.verifyQuote(505L, Arrays.asList(5L)).get("result"));
    }

    @Test
    void confirmUnquoteSavesTheDeclineAndASecondIsRefused() {
        assertTrue(service.confirmUnquote(501L));
        DynamicObject myRow = BusinessDataServiceHelper.loadSingle(501L, "quo_inquiry").getDynamicObjectCollection("entryentity").get(0);
        assertEquals("D", myRow.getString("supentrystatus"));
        assertEquals("100", myRow.getString("quoter"));
        assertEquals(false, service.verifyUnQuote(501L).get("result"));
        // An unknown id gives false, not an exception.
        assertFalse(service.confirmUnquote(999L));
    }
}
