/*
 * Tests the bid-bill service against five audited bids saved before each test. It covers list
 * filters limited by permitted organisations and the to-do filter joined with list rules. It also
 * covers the three to-do groups, shaped by the bid list's own default filter scheme.
 */
package kd.scm.quo.service;

import static kd.scm.quo.example.QuoExample.addRow;
import static kd.scm.quo.example.QuoExample.newObject;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.filter.FilterServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class QuoBidbillServiceTest extends QuoTestBase {

    private final IQuoBidbillService service = new QuoBidbillServiceImp();

    /** 401 to enrol, 402 bidding, 403 ended (org 2), 404 of another bid status, 405 enrolment over. */
    @BeforeEach
    void saveBidbills() {
        // Supplier 5 is added to the bids in progress (402) and ended (403), so those two count as
        // enrolled. 401 and 405 differ only in an enrolment date one day ahead or one day behind.
        DynamicObject bidding = bidbill(402L, "2", "C", 1L, null);
        addRow(bidding, "supquoentry", "entrysupplier", 5L);
        DynamicObject ended = bidbill(403L, "2", "E", 2L, null);
        addRow(ended, "supquoentry", "entrysupplier", 5L);
        SaveServiceHelper.save(bidbill(401L, "1", "A", 1L, inDays(1)), bidding, ended,
                bidbill(404L, "1", "B", 1L, null), bidbill(405L, "1", "A", 1L, inDays(-1)));
    }

    private static DynamicObject bidbill(Long id, String biztype, String bidstatus, Long org, Object enrolldate) {
        return newObject("quo_bidbill", "id", id, "billstatus", "C", "biztype", biztype, "bidstatus", bidstatus,
                "org", org, "enrolldate", enrolldate);
    }

    @Test
    void filtersKeepPermittedOrgsOnly() {
        // 404, with bid status B, is absent even when all organisations are allowed. Limiting user
        // 100 to organisation 1 then drops 403.
        assertEquals(setOf(401L, 402L, 403L, 405L), ids("quo_bidbill", service.getFilters()));
        PermissionServiceHelper.setPermOrgs(100L, Arrays.asList(1L));
        assertEquals(setOf(401L, 402L, 405L), ids("quo_bidbill", service.getFilters()));
    }

    @Test
    void todoFilterAddsTheListRules() {
        PermissionFilterUtil.setListRules("quo_bidbill", Arrays.asList(new QFilter("org", "=", 2L)));
        assertEquals(setOf(403L), ids("quo_bidbill", Collections.singletonList(service.getBidbillTodoFilter())));
    }

    @Test
    void todoInfosInThreeGroups() {
        // 401 is open for enrolment, 402 is bidding and 403 has ended with enrolment. 405's
        // enrolment date has passed, so it falls in no group.
        assertTodo(service.getBidbillTodoInfos(), setOf(401L), setOf(402L), setOf(403L));
    }

    @Test
    void todoInfosTakeTheBidbillsDefaultSchemeAndNotTheInquirys() {
        FilterServiceHelper.setSchemes("quo_inquiry", Arrays.asList(new FilterScheme(true, new QFilter("bizstatus", "=", "A"))));
        assertTodo(service.getBidbillTodoInfos(), setOf(401L), setOf(402L), setOf(403L));
        // Only the scheme flagged true shapes the to-do, so its bidstatus C filter leaves 402 and
        // empties the other groups.
        FilterServiceHelper.setSchemes("quo_bidbill", Arrays.asList(new FilterScheme(false, new QFilter("bidstatus", "=", "E")),
                new FilterScheme(true, new QFilter("bidstatus", "=", "C"))));
        assertTodo(service.getBidbillTodoInfos(), setOf(), setOf(402L), setOf());
    }
}
