/*
 * Checks the notice and bid list filters for the current partner user, whose supplier set holds
 * only 5, and for a user with no partner.
 */
package kd.scm.quo.service;

import static kd.scm.quo.example.QuoExample.addRow;
import static kd.scm.quo.example.QuoExample.newObject;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class QuoFilterServiceTest extends QuoTestBase {

    private final IQuoFilterService service = new QuoFilterServiceImp();

    @Test
    void noticeFilterShowsScopeOneAndScopeTwoOfMySuppliers() {
        // Scope 1 notices are open to all; scope 2 notices show only where supplier 5 is on the
        // entry.
        assertEquals("billstatus = C AND cfmstatus = A AND (supscope = 2 AND entryentity.supplier in [5] OR supscope = 1)",
                service.getNoticeListFilter().get(0).toString());
    }

    @Test
    void noticeFilterOfANonPartnerUserFallsBackToScopeOne() {
        RequestContext.get().setUserId("200");
        // User 200 has no partner, so no supplier clause is built and only scope 1 remains.
        assertEquals("billstatus = C AND cfmstatus = A AND supscope = 1", service.getNoticeListFilter().get(0).toString());
    }

    @Test
    void bidbillFiltersOpenBizTypeOneOnlyToAnEnabledSupplier() {
        DynamicObject listingMine = newObject("quo_bidbill", "id", 302L, "billstatus", "C", "biztype", "2");
        addRow(listingMine, "supquoentry", "entrysupplier", 5L);
        DynamicObject listingOther = newObject("quo_bidbill", "id", 303L, "billstatus", "C", "biztype", "2");
        addRow(listingOther, "supquoentry", "entrysupplier", 9L);
        SaveServiceHelper.save(newObject("quo_bidbill", "id", 301L, "billstatus", "C", "biztype", "1"), listingMine, listingOther,
                newObject("quo_bidbill", "id", 304L, "billstatus", "A", "biztype", "1"));
        // 304 is not audited and 303 lists only supplier 9. 301, of biz type 1, shows because
        // supplier 5 is enabled.
        assertEquals(setOf(301L, 302L), ids("quo_bidbill", service.getBidbillFilters()));

        // Disabling supplier 5 hides 301 but keeps 302, which lists supplier 5 on its entry.
        SaveServiceHelper.save(newObject("bd_supplier", "id", 5L, "bizpartner", 10L, "enable", "0"));
        assertEquals(setOf(302L), ids("quo_bidbill", service.getBidbillFilters()));
    }
}
