/*
 * Does money arithmetic on doubles through BigDecimal values built from each double's decimal
 * string, and turns long amounts stored as whole units into display values. Long inputs go through
 * unitChange, which divides them by 100 or 100000. They are then combined with multiply or
 * subtract, and either cut to two decimals by toPointTwo or rendered as text by formatDecimal or
 * formatOneDecimal. The int-returning methods at the end go the other way, turning a display
 * double back into a stored integer. Every method is static and no state is shared.
 */
package calnelia.com.yidian.util;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 跟货币运算有关系的算法，统一放在这里
 */
public class MoneyMath {

    //加法  
    public static double add(double d1,double d2){
        // Double.toString is used rather than new BigDecimal(double), so 0.1 stays exactly 0.1;
        // add(0.1, 0.2) gives 0.3, not 0.30000000000000004.
        BigDecimal bd1= new BigDecimal(Double.toString(d1));
        BigDecimal bd2= new BigDecimal(Double.toString(d2));
        return bd1.add(bd2).doubleValue();
    }

    //减法  
    public static double subtract(double d1,double d2){
        BigDecimal bd1= new BigDecimal(Double.toString(d1));
        BigDecimal bd2= new BigDecimal(Double.toString(d2));
        return bd1.subtract(bd2).doubleValue();
    }

    //乘法
    public static double multiply(double d1,double d2){
        BigDecimal bd1= new BigDecimal(Double.toString(d1));
        BigDecimal bd2= new BigDecimal(Double.toString(d2));
        return bd1.multiply(bd2).doubleValue();
    }

    //默认除法运算精度  
    private static final int DEF_DIV_SCALE = 10;  

    //提供相对精确的除法运算。当发生除不尽的情况时，按默认精度    
    //保留，以后的数字四舍五入。    
    //@param d1 被除数    
    //@param d2 除数  
    //@return 两个参数的商    

    public static double divide(double d1,double d2){  
        // Quotients that don't terminate are rounded half-up at 10 decimals, so divide(1, 3) gives
        // 0.3333333333.
        return divideWithScale(d1,d2,DEF_DIV_SCALE);
    }  

    //提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指    
    //定精度，以后的数字四舍五入。    
    //@param d1 被除数    
    //@param d2 除数  
    //@param scale 表示表示需要精确到小数点以后几位。    
    //@return 两个参数的商  
    public static double divideWithScale(double d1,double d2,int scale){  
        // Only a negative scale is rejected here; a zero divisor makes BigDecimal.divide throw
        // ArithmeticException instead.
        if(scale<0){  
            throw new IllegalArgumentException(  
                    "The scale must be a positive integer or zero");  
        }  
        BigDecimal bd1= new BigDecimal(Double.toString(d1));
        BigDecimal bd2= new BigDecimal(Double.toString(d2));
        return bd1.divide(bd2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 币值浮点类型只保留小数点后1位  
    public static String formatOneDecimal(double f){

        // Formatter rounds half-up and writes the decimal separator of the default locale.
        return String.format("%.1f", f);
    }

    public static String formatDecimal(double v)  
    {  
        String value = String.valueOf(v);
        // String.valueOf uses E notation below 0.001 and from 10^7 up; toPlainString expands it,
        // so 1.0E-4 becomes "0.00010", which is then cut to "0.00".
        if (value.contains("E"))
        {
            value = new BigDecimal(value).toPlainString();
        }
        String value1[] = null;
        if (value.contains("."))  
        {  
            value1 = value.split("\\.");
            // Pads or cuts the fraction to exactly two digits without rounding: 1.5 gives "1.50"
            // and 2.999 gives "2.99".
            if (value1[1].toString().length() == 1)  
            {  
                value = value + "0";  
            }  
            else if (value1[1].toString().length() > 2)  
            {  
                value = value1[0]+"."+value1[1].substring(0, 2);  
            }   
        }else{  
            // Reached for integers coming from the E branch, so 1.0E7 becomes "10000000.00";
            // otherwise String.valueOf of a finite double always contains a '.'.
            value = value+".00";  
        }  
        return value;  
    }  

    private static double toPointTwo(double v){
        // Truncates v to two decimals by parsing formatDecimal's text, so 2.999 gives 2.99 and
        // -1.005 gives -1.0.
        BigDecimal bigDecimal = new BigDecimal(formatDecimal(v));
        return bigDecimal.doubleValue();
    }

    private static double unitChange(long v, int change){
        // v / change，按默认精度计算
        BigDecimal bigDecimal = new BigDecimal(divide((double)v,change));
        return bigDecimal.doubleValue();
    }

    public static String formatScaledProduct(long v1, long v2, long v3){
        // With v1 = 12345, v2 = 5000 and v3 = 200000, this gives 6.17 * 2.0 = 12.34, shown as
        // "12.34".
        double v12 = centsTimesRateValue(v1, v2);
        double v3r = unitChange(v3, 100000);
        double product = multiply(v12, v3r);
        return formatDecimal(product);
    }

    public static double scaledProductValue(long v1, long v2, long v3){

        double v12 = centsTimesRateValue(v1, v2);
        double v3r = unitChange(v3, 100000);
        return toPointTwo(multiply(v12, v3r));
    }

    public static String moneyRateStrProduct(long v1, long v2){
        double v1r = toPointTwo(unitChange(v1, 100));
        double v2r = unitChange(v2, 100000);
        double product = multiply(v1r, v2r);
        return formatDecimal(product);
    }

    public static double centsTimesRateValue(long v1, long v2){
        // With v1 = 12345 and v2 = 5000, this gives 123.45 * 0.05 = 6.1725, truncated to 6.17.
        double v1r = toPointTwo(unitChange(v1, 100));
        double v2r = unitChange(v2, 100000);
        return toPointTwo(multiply(v1r, v2r));
    }

    public static String formatCentsDifference(long v1, long v2){
        // With 1050 and 299, this gives 10.5 - 2.99 = 7.51, shown as "7.51"; a larger v2 gives a
        // negative string.
        double v1r = unitChange(v1, 100);
        double v2r = unitChange(v2, 100);
        return formatDecimal(subtract(v1r, v2r));
    }

    public static double moneyProduct(long v1, long v2){
        // Unlike centsTimesRateValue, v1 is not truncated first; only the final product is.
        double v1r = unitChange(v1, 100);
        double v2r = unitChange(v2, 100000);
        return toPointTwo(multiply(v1r, v2r));
    }

    public static String formatCents(long v){
        double vr = unitChange(v, 100);
        return formatDecimal(vr);
    }

    public static double centsValue(long v){
        double vr = unitChange(v, 100);
        return toPointTwo(vr);
    }

    public static String doubleToStr(double v){
        return formatDecimal(v);
    }

    public static String formatScaledByTen(long v){
        // v / 100000 * 10，保留1位小数
        double v1r = unitChange(v, 100000);
        // formatScaledByTen(12345) gives 0.12345 * 10 = 1.2345, shown as "1.2".
        return formatOneDecimal(multiply(v1r, 10));
    }


    public static String moneyToStrScaleHundred(long v){
        // v / 100000 * 100，保留1位小数
        double v1r = unitChange(v, 100000);
        // 12345 gives 0.12345 * 100 = 12.345, shown as "12.3".
        return formatOneDecimal(multiply(v1r, 100));
    }

    public static int centsOf(double v){

        // The cast truncates toward zero: 19.99 gives 1999 and 1.234 gives 123.
        return (int) (multiply(v,100));
    }

    public static int intScaledTenths(double v){
        // Rounds to one decimal first: 1.25 gives "1.3", then 1.3 * 100000 / 10 = 13000, and
        // formatScaledByTen(13000) gives back "1.3".
        return (int) (multiply(Double.parseDouble(String.format(Locale.US, "%.1f", v)),100000)/10);
    }

    public static int intScaledHundreds(double v){
        // Rounds like intScaledTenths but divides by 100, and Locale.US keeps the '.' that
        // parseDouble needs: 1.25 gives 1.3, then 130000 / 100 = 1300, which
        // moneyToStrScaleHundred turns back into "1.3".
        return (int) (multiply(Double.parseDouble(String.format(Locale.US, "%.1f", v)),100000)/100);
    }
}
