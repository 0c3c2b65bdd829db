package calnelia.com.yidian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;
import org.junit.Test;

/** Money as the goods and cart screens compute it: cents and 1/100000 rates in, truncated yuan out. */
public class MoneyMathTest {

    @Test
    public void cartLineTotalsFollowTheGoodsScreensRates() {
        // InputOrderInfoActivity / SetGoodsDiscountActivity: a price typed in yuan, an 8.5 discount
        // and a 12.5% back-cash, stored as integers.
        int original = MoneyMath.centsOf(Double.parseDouble("12.34"));
        int discount = MoneyMath.intScaledTenths(8.5);
        int ratio = MoneyMath.intScaledHundreds(12.5);
        assertEquals(1234, original);
        assertEquals(85000, discount);
        assertEquals(12500, ratio);
        // 0.29 * 100 is 28.999... in plain doubles; the cents must still be 29.
        assertEquals(29, MoneyMath.centsOf(0.29));
        // The stored discount reads back as it was typed; a typed 8.55 is first rounded to 8.6.
        assertEquals("8.5", MoneyMath.formatScaledByTen(discount));
        assertEquals(86000, MoneyMath.intScaledTenths(8.55));
        assertEquals("12.5", MoneyMath.moneyToStrScaleHundred(ratio));

        // 12.34 * 0.85 = 10.489 and 10.48 * 0.125 = 1.31: both truncated, never rounded up.
        double price = MoneyMath.centsTimesRateValue(original, discount);
        double backCash = MoneyMath.scaledProductValue(original, discount, ratio);
        assertEquals(10.48, price, 0);
        assertEquals(1.31, backCash, 0);
        assertEquals("1.31", MoneyMath.formatScaledProduct(original, discount, ratio));

        // SetGoodsNumberExistActivity: three of the item, then one taken off again.
        double total = MoneyMath.multiply(price, 3);
        double totalBack = MoneyMath.multiply(backCash, 3);
        assertEquals("31.44", MoneyMath.formatDecimal(total));
        assertEquals("3.93", MoneyMath.formatDecimal(totalBack));
        total = MoneyMath.subtract(total, price);
        assertEquals("20.96", MoneyMath.formatDecimal(total));
        assertEquals("0.00", MoneyMath.formatDecimal(MoneyMath.subtract(MoneyMath.add(0.1, 0.2), 0.3)));
    }

    @Test
    public void centsFormatAndWithdrawThreshold() {
        assertEquals("123.45", MoneyMath.formatCents(12345));
        assertEquals("1.00", MoneyMath.formatCents(100));
        assertEquals("0.05", MoneyMath.formatCents(5));
        assertEquals("0.00", MoneyMath.formatCents(0));
        assertEquals("-2.50", MoneyMath.formatCentsDifference(1000, 1250));
        assertEquals("3.50", MoneyMath.formatDecimal(3.5));
        assertEquals("1.99", MoneyMath.formatDecimal(1.999));
        assertEquals("2.3", MoneyMath.formatOneDecimal(2.25));
        // MyCashBackNewActivity lets cash be withdrawn from 300 yuan on.
        assertEquals(true, MoneyMath.centsValue(29999) < 300);
        assertEquals(false, MoneyMath.centsValue(30000) < 300);
    }

    @Test
    public void tinyAndLargeAmountsAndACommaLocale() {
        // one cent at 5 %: 0.0005, which a double prints as 5.0E-4, truncates to 0
        assertEquals(0.0, MoneyMath.centsTimesRateValue(1, 5000), 0);
        // ten million yuan, which a double prints as 1.0E7
        assertEquals("10000000.00", MoneyMath.formatCents(1000000000L));
        // a phone whose decimal separator is a comma stores the typed discount and back-cash all the same
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(85000, MoneyMath.intScaledTenths(8.5));
            assertEquals(12500, MoneyMath.intScaledHundreds(12.5));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void divisionRoundsHalfUpAndRejectsBadInput() {
        assertEquals(0.6666666667, MoneyMath.divide(2, 3), 0);
        assertEquals(0.67, MoneyMath.divideWithScale(2, 3, 2), 0);
        try {
            MoneyMath.divideWithScale(1, 2, -1);
            fail("negative scale");
        } catch (IllegalArgumentException expected) {
        }
        try {
            MoneyMath.divide(1, 0);
            fail("zero divisor");
        } catch (ArithmeticException expected) {
        }
    }
}
