/*
 * Recomputes multi-currency bill amounts. reCalBill fills each row's tax price, amount, tax amount
 * and tax, and calCost then sums those row values into the header, so reCalBill must run first.
 * Missing numbers count as zero.
 */
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 多币种单据的金额计算
 */
public class Cal4MultCurrencyObj {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * 按报价币种重算每行：含税单价、金额、含税金额、税额
     */
    public void reCalBill(DynamicObject bill, String entry) {
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            BigDecimal price = valueOf(row, "price");
            BigDecimal qty = valueOf(row, "qty");
            // Dividing by 100 always terminates, so it cannot throw. The tax price stays
            // unrounded: price 9.99 at rate 13 gives 11.2887, and with qty 3 the amount is 29.97
            // and the tax amount 33.8661 rounds to 33.87.
            BigDecimal taxprice = price.multiply(BigDecimal.ONE.add(valueOf(row, "taxrate").divide(HUNDRED)));
            BigDecimal amount = round(qty.multiply(price));
            BigDecimal taxamount = round(qty.multiply(taxprice));
            row.set("taxprice", taxprice);
            row.set("amount", amount);
            row.set("taxamount", taxamount);
            // Tax is taken from the rounded figures, here 33.87 - 29.97 = 3.90, so amount plus tax
            // always equals the tax amount.
            row.set("tax", taxamount.subtract(amount));
        }
    }

    /**
     * 表头合计：各行金额按行汇率（为空时为1）折算后相加
     */
    public static void calCost(DynamicObject bill, String entry) {
        BigDecimal sumamount = BigDecimal.ZERO;
        BigDecimal sumtaxamount = BigDecimal.ZERO;
        BigDecimal sumtax = BigDecimal.ZERO;
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            // Each row is converted at its own rate, and the sums are rounded only once at the
            // end; rows of 20.00 and 30.00 at rate 1 give 50.00.
            BigDecimal exrate = row.getBigDecimal("exrate") == null ? BigDecimal.ONE : row.getBigDecimal("exrate");
            sumamount = sumamount.add(valueOf(row, "amount").multiply(exrate));
            sumtaxamount = sumtaxamount.add(valueOf(row, "taxamount").multiply(exrate));
            sumtax = sumtax.add(valueOf(row, "tax").multiply(exrate));
        }
        bill.set("sumamount", round(sumamount));
        bill.set("sumtaxamount", round(sumtaxamount));
        bill.set("sumtax", round(sumtax));
    }

    private static BigDecimal valueOf(DynamicObject row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }

    private static BigDecimal round(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
