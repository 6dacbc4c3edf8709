/*
 * Validates an 18-character mainland resident ID. The checks run in order: length, then that the
 * first 17 are digits, then the birth date, then the weighted check character. The first check
 * that fails supplies the returned reason.
 */
package com.dalsara.box.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>@description: 身份证号码校验 <br>
 */
public class IDCardUtils {

    /**
     * One weight for each of the first 17 digits; each digit times its weight is summed below.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the sum mod 11: remainder 0 gives '1', remainder 2 gives 'X' and remainder 10
     * gives '2'.
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Checks an 18-digit resident ID: 17 digits, a real birth date (yyyyMMdd at 6..13, not after
     * today) and the ISO 7064 check character (0-9 or X). Returns "" when valid or empty,
     * else the reason.
     */
    public static String IDCardValidate(String idCard) throws ParseException {
        if (idCard == null || idCard.isEmpty()) {
            return "";
        }
        if (idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String body = idCard.substring(0, 17);
        if (!body.matches("\\d{17}")) {
            return "身份证号码前17位应该都为数字";
        }
        String birth = body.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // SimpleDateFormat is lenient by default, so "20230230" parses to a date in March.
        // Formatting it back and comparing with the input rejects such impossible dates.
        Date birthDate = format.parse(birth);
        if (!format.format(birthDate).equals(birth) || birthDate.after(new Date())) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // toUpperCase lets a lower-case 'x' pass. Digits are turned into values by subtracting
        // '0', which is safe because of the \d{17} check above.
        if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
            return "身份证校验码无效";
        }
        return "";
    }
}
