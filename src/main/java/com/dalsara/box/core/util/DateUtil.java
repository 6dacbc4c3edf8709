/*
 * Formats a Date as text by a SimpleDateFormat pattern, building a new formatter on every call.
 */
package com.dalsara.box.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>@description: 日期工具类 <br>
 */
public class DateUtil {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
