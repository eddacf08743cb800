package com.lemon.coolchat.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on numbers given as strings.
 */
public class DecimalUtils {

    public static BigDecimal multiply(String a, String b) {
        // The result's scale is the sum of both scales; "1.5" times "2.25" gives 3.375. A
        // malformed string throws NumberFormatException.
        return new BigDecimal(a).multiply(new BigDecimal(b));
    }
}
