package com.welravex.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Arithmetic for chart labels.
 */
public class MathUtil {

    /**
     * a / b rounded half up to scale decimals.
     */
    public static double divide(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The whole part of value with at least two digits, e.g. 5.7 gives "05": the minutes or the
     * seconds of a pace such as 05'30''.
     */
    public static String format(double value) {
        return String.format(Locale.US, "%02d", (long) value);
    }
}
