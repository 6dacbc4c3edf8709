/*
 * Numeric helpers: an XOR check byte over a hex command string, and decimal rounding to a fixed
 * number of places.
 */
package com.dalsara.box.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <b>@description: 数值工具类 <br>
 */
public class MathUtil {

    /**
     * Frame check of a device command: XOR of every byte of the hex text, the leading 0x53
     * included, as two upper-case hex digits. "53430EFFFF04FFFFF100" gives "EB". A trailing odd
     * digit is left out.
     */
    public static String getXORString(String hex) {
        int check = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            // Each two-digit pair is one byte, so check stays within 0..255 and %02X always yields
            // two digits.
            check ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return String.format("%02X", check);
    }

    /**
     * Rounds half up to scale decimals and always shows them: 70 with 1 gives "70.0", 36.525 with
     * 2 gives "36.53".
     */
    public static String round(double value, int scale) {
        // BigDecimal.valueOf goes through the double's shortest decimal text. So 36.525 is rounded
        // as the decimal 36.525, not as its nearest binary value.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
