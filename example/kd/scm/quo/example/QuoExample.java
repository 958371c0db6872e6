/*
 * Seeds a partner user, tax rate, currency, material, supplier, one inquiry and one audited quote
 * through SaveServiceHelper. It then drives the inquiry, operate, auto-fill and tool services
 * through their interfaces and prints what they return. The seed records are linked by id: user
 * 100 belongs to partner 10, partner 10 owns supplier 5, and supplier 5 sits on inquiry XJ-001 and
 * quote BJ-001. newObject and addRow build bills from alternating field and value arguments, and
 * the service tests import them as well.
 */
package kd.scm.quo.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.quo.service.IQuoInquiryService;
import kd.scm.quo.service.IQuoteAutoFillService;
import kd.scm.quo.service.IQuoteOperateService;
import kd.scm.quo.service.IQuoteToolService;
import kd.scm.quo.service.QuoInquiryServiceImp;
import kd.scm.quo.service.QuoteAutoFillServiceImp;
import kd.scm.quo.service.QuoteOperateServiceImp;
import kd.scm.quo.service.QuoteToolServiceImp;

/**
 * 示例：代替宿主平台（stubs/ 中的替身）登录商务伙伴用户、保存几张单据，
 * 通过接口取得各服务并打印几次调用的结果
 */
public class QuoExample {

    public static void main(String[] args) throws Exception {
        // The user id is set before anything else because the partner lookups parse it as a Long
        // and match it to the bos_bizpartneruser row saved next.
        RequestContext.get().setUserId("100");
        SaveServiceHelper.save(newObject("bos_bizpartneruser", "id", 1L, "user", 100L, "bizpartner", 10L),
                newObject("bd_taxrate", "id", 13L, "taxrate", new BigDecimal(13), "enable", "1"),
                newObject("bd_currency", "id", 1L, "enable", "1"),
                newObject("bd_material", "id", 7L),
                newObject("bd_supplier", "id", 5L, "bizpartner", 10L, "enable", "1", "taxrate", 13L));
        // bizstatus A and an end date one day ahead (86400000 ms) keep the inquiry open for
        // quoting. The supplier row for 5 is visible (canshow) and still unquoted (A).
        DynamicObject inquiry = newObject("sou_inquiry", "id", 1000L, "billno", "XJ-001", "billstatus", "C",
                "bizstatus", "A", "supscope", "2", "turns", "1", "opentype", "2", "enddate", new Date(System.currentTimeMillis() + 86400000L));
        addRow(inquiry, "entryentity", "supplier", 5L, "canshow", true, "supentrystatus", "A");
        DynamicObject quote = newObject("quo_quote", "id", 2000L, "billno", "BJ-001", "inquiryno", "XJ-001", "billstatus", "C",
                "billdate", new Date(), "bizpartner", 10L, "supplier", 5L, "curr", 1L);
        // taxamount 22.60 agrees with qty 2 × price 10 × 1.13 at the 13 percent rate.
        addRow(quote, "materialentry", "srcentryid", "S1", "material", 7L, "entrystatus", "A", "qty", new BigDecimal(2),
                "price", new BigDecimal(10), "taxrate", new BigDecimal(13), "taxrateid", 13L, "quotecurr", 1L, "taxamount", new BigDecimal("22.60"));
        SaveServiceHelper.save(inquiry, quote);

        IQuoInquiryService inquiryService = new QuoInquiryServiceImp();
        IQuoteOperateService operateService = new QuoteOperateServiceImp();
        IQuoteAutoFillService autoFillService = new QuoteAutoFillServiceImp();
        IQuoteToolService toolService = new QuoteToolServiceImp();
        System.out.println("inquiry to-do before the audit: " + inquiryService.getInquiryTodoInfos());
        System.out.println("may supplier 5 quote: " + inquiryService.verifyQuote(1000L, Collections.singletonList(5L)));
        // Runs the after-audit handling on the saved quote, so the to-do printed next can differ
        // from the one printed before.
        operateService.afterQuoteAuditOp(Collections.singletonList(quote));
        System.out.println("inquiry to-do after the audit: " + inquiryService.getInquiryTodoInfos());
        System.out.println("may supplier 5 decline: " + inquiryService.verifyUnQuote(1000L));

        // A fresh quote names XJ-001 in autofillno. Its row carries the same srcentryid S1 as the
        // audited quote and qty 3 but no price, and the auto-fill service completes it.
        DynamicObject newQuote = newObject("quo_quote", "id", 2001L, "inquiryno", "XJ-001", "autofillno", "XJ-001", "supplier", 5L);
        addRow(newQuote, "materialentry", "srcentryid", "S1", "qty", new BigDecimal(3));
        List<DynamicObject> filled = autoFillService.autoFillLastPrice(Collections.singletonList(newQuote),
                Arrays.asList("XJ-001"));
        DynamicObject row = filled.get(0).getDynamicObjectCollection("materialentry").get(0);
        System.out.println("auto-filled: price " + row.get("price") + ", taxprice " + row.get("taxprice") + ", amount "
                + row.get("amount") + ", total with tax " + filled.get(0).get("sumtaxamount"));
        // Return codes per the tool interface: 1 failed or trend broken, 2 passed, 3 above the
        // base price, 4 too large.
        System.out.println("trend check of 11 after 10 (must not rise): "
                + toolService.validateQuoteTrend(new BigDecimal(11), new BigDecimal(10), new BigDecimal(20), "2"));
    }

    /**
     * @param entity      实体
     * @param fieldValues 字段、值交替
     * @return 新的单据
     */
    public static DynamicObject newObject(String entity, Object... fieldValues) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        setValues(bill, fieldValues);
        return bill;
    }

    /**
     * @return 单据分录中新增的一行
     */
    public static DynamicObject addRow(DynamicObject bill, String entry, Object... fieldValues) {
        // The row is built from the entry collection's own type so it carries the entry's fields.
        // Values are set before the row is appended, and the row is returned for further edits.
        DynamicObject row = new DynamicObject(bill.getDynamicObjectCollection(entry).getDynamicObjectType());
        setValues(row, fieldValues);
        bill.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    /**
     * Reads arguments in pairs. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a non-String key throws ClassCastException.
     */
    private static void setValues(DynamicObject object, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }
}
