/*
 * Small numeric and string helpers: BigDecimal rounding, a float remainder, one-decimal
 * formatting, two regex checks and a cubic Bezier value.
 */
package com.jalvomex.editor.slideshow.util;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class MathUtil {

    public static double roundDouble(double data, int scale, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 with scale 2 and
        // ROUND_HALF_UP gives 2.67, because the stored value is just below 2.675.
        BigDecimal bd = new BigDecimal(data);
        bd = bd.setScale(scale, roundingMode);
        data = bd.doubleValue();
        return data;
    }


    public static float roundFloat(float data, int scale, int roundingMode) {
        BigDecimal bd = new BigDecimal(data);
        bd = bd.setScale(scale, roundingMode);
        data = bd.floatValue();
        return data;
    }

    public static float floatModulo(float a, float b) {
        if (b <= 0 || a < 0)
            return 0;
        // Negative a or non-positive b gives 0. Example: 7.5 and 2 give 7.5 - 3 * 2 = 1.5;
        // Math.max keeps float rounding from going below 0.
        return Math.max(0, a - (int) (a / b) * b);
    }

    public static String formatOneDecimal(float value) {
        String format = "0.0";
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(value);
    }

    public static boolean isInteger(String str) {
        if (str == null || str.equals(""))
            return false;
        // \d* also accepts no digits, so "-" passes; length and int range are not checked.
        Pattern pattern = Pattern.compile("^-?\\d*$");
        return pattern.matcher(str).matches();
    }

    public static boolean isAlphanumeric(String s) {
        String regex = "^([a-z]|[A-Z]|[0-9]|_)+$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(s).matches();
    }

    public static double cubicBezierValue(double ratio, double k0, double k1, double k2, double k3) {
        // Bernstein form: ratio 0 gives k0, ratio 1 gives k3, and ratio 0.5 gives (k0 + 3k1 + 3k2
        // + k3) / 8.
        double bezier = k0 * Math.pow(1 - ratio, 3) + 3 * k1 * ratio * Math.pow((1 - ratio), 2) + 3 * k2 * Math.pow(ratio, 2) * (1 - ratio) + k3 * Math.pow(ratio, 3);
        Logger.logInfo("MathUtil", "MathUtil.getBezierValue bezier:" + bezier);
        return bezier;
    }
}
