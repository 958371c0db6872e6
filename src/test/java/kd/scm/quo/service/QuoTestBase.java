/*
 * Prepares the shared state before each service test. It empties the store, clears filter schemes,
 * list rules and org limits, signs in user 100, and saves the user-partner-supplier chain that the
 * services look up. Subclass @BeforeEach methods run after this one, so their bills land in the
 * emptied store.
 */
package kd.scm.quo.service;

import static kd.scm.quo.example.QuoExample.newObject;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.filter.FilterServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The host's part in the tests: an empty store, no rules, schemes or org limits, and user 100
 * signed in as a user of partner 10, whose supplier 5 is enabled and taxed at 13%.
 */
abstract class QuoTestBase {

    @BeforeEach
    void signInPartnerUser() {
        // The store outlives a single test, so without this one test's bills would be seen by the
        // next.
        SaveServiceHelper.TABLES.clear();
        for (String entity : new String[]{"quo_inquiry", "quo_bidbill"}) {
            FilterServiceHelper.setSchemes(entity, Collections.emptyList());
            PermissionFilterUtil.setListRules(entity, Collections.emptyList());
        }
        PermissionServiceHelper.setPermOrgs(100L, null);
        RequestContext.get().setUserId("100");
        // User 100 links to partner 10, whose supplier 5 carries tax rate id 13 at 13%.
        SaveServiceHelper.save(newObject("bos_bizpartneruser", "id", 1L, "user", 100L, "bizpartner", 10L),
                newObject("bd_taxrate", "id", 13L, "taxrate", new BigDecimal(13), "enable", "1"),
                newObject("bd_supplier", "id", 5L, "bizpartner", 10L, "enable", "1", "taxrate", 13L));
    }

    /** The ids of the bills that meet all the filters. */
    static Set<Long> ids(String entity, Collection<QFilter> filters) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, "id", filters.toArray(new QFilter[0]))) {
            ids.add(bill.getLong("id"));
        }
        return ids;
    }

    static Set<Long> setOf(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    static Date inDays(int days) {
        // The long factor keeps the product from overflowing int; -1 gives exactly 24 hours before
        // now.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    static void assertTodo(Map<String, Set> todo, Set<Long> ids1, Set<Long> ids2, Set<Long> ids3) {
        assertEquals(ids1, todo.get("ids1"));
        assertEquals(ids2, todo.get("ids2"));
        assertEquals(ids3, todo.get("ids3"));
    }
}
