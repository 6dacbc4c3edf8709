/*
 * Turns the Gregorian date of the given Calendar into a lunar month-and-day label. getDay counts
 * whole days from the table's first lunar new year, using dayNumber so time zones do not shift the
 * count. It then walks the table year by year and month by month, subtracting each month's length
 * until the remaining count falls inside one month. dayName then names that day with the
 * traditional prefixes.
 */
package com.dalsara.box.core.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <b>@description: 农历日期 <br>
 * Lunar dates of 1900 to 2100 from a table with one entry per lunar year: bit i set means the
 * i-th month of the year, a leap month counted in its place, has 30 days, else 29; bits 13 and up
 * hold the month the leap month follows (0 for none). Lunar year 1900 starts on 1900-01-31.
 */
public class CalendarUtil {

    private static final int[] LUNAR_YEARS = {
            0x116d2,0x00752,0x00ea5,0x0b64a,0x0064b,0x00a9b,0x09556,0x0056a,0x00b59,0x05752,
            0x00752,0x0db25,0x00b25,0x00a4b,0x0b4ab,0x002ad,0x0056b,0x06b69,0x00da9,0x0fd92,
            0x00e92,0x00d25,0x0da4d,0x00a56,0x002b6,0x095b5,0x006d4,0x00ea9,0x05e92,0x00e92,
            0x0cd26,0x0052b,0x00a57,0x0b2b6,0x00b5a,0x006d4,0x06ec9,0x00749,0x0f693,0x00a93,
            0x0052b,0x0ca5b,0x00aad,0x0056a,0x09b55,0x00ba4,0x00b49,0x05a93,0x00a95,0x0f52d,
            0x00536,0x00aad,0x0b5aa,0x00db2,0x00da4,0x07d49,0x00d4a,0x10a95,0x00a97,0x00556,
            0x0cab5,0x00ad5,0x006d2,0x08ea5,0x00ea5,0x0064a,0x06c97,0x00a9b,0x0f55a,0x0056a,
            0x00b69,0x0b752,0x00b52,0x00b25,0x0964b,0x00a4b,0x114ab,0x002ad,0x0056d,0x0cb69,
            0x00da9,0x00d92,0x09d25,0x00d25,0x15a4d,0x00a56,0x002b6,0x0e5b5,0x006d5,0x00ea9,
            0x0be92,0x00e92,0x00d26,0x06a56,0x00a57,0x114d6,0x0035a,0x006d5,0x0aec9,0x00749,
            0x00693,0x0952b,0x0052b,0x00a5b,0x0555a,0x0056a,0x0fb55,0x00ba4,0x00b49,0x0ba93,
            0x00a95,0x0052d,0x08a6d,0x00ab5,0x135aa,0x005d2,0x00da5,0x0dd4a,0x00e4a,0x00c95,
            0x0952e,0x00556,0x00ab5,0x055b2,0x006d2,0x0cea5,0x00f25,0x0064a,0x0ac97,0x004ab,
            0x0055b,0x06ad6,0x00b69,0x17752,0x00b52,0x00b25,0x0da4b,0x00a4b,0x004ab,0x0a55b,
            0x005ad,0x00b6a,0x05b52,0x00d92,0x0fd25,0x00d25,0x00a55,0x0b4ad,0x004b6,0x005b5,
            0x06daa,0x00ec9,0x11e92,0x00e92,0x00d26,0x0ca56,0x00a57,0x004d6,0x086d5,0x00755,
            0x00749,0x06e93,0x00693,0x0f52b,0x0052b,0x00a5b,0x0b55a,0x0056a,0x00b65,0x0974a,
            0x00b49,0x11a95,0x00a95,0x0052d,0x0caad,0x00ab5,0x005aa,0x08ba5,0x00da5,0x00d4a,
            0x07c95,0x00c96,0x0f94e,0x00556,0x00ab5,0x0b5b2,0x006d2,0x00ea5,0x08e4a,0x0068b,
            0x10c97,0x004ab,0x0055b,0x0cad6,0x00b6a,0x00752,0x09725,0x00b45,0x00a8b,0x0549b,
            0x004ab
    };

    /**
     * Lunar month names, indexed 0 to 11 once a leap month is mapped back to its base month.
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    /**
     * Day prefixes chosen by day / 10 for days 1 to 29; for example, day 21 gives index 2.
     */
    private static final String[] TENS = {"初", "十", "廿", "三"};

    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final Calendar calendar;

    public CalendarUtil(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * The lunar month and day of the calendar's date, e.g. "正月初一", "闰二月十五", "腊月廿九";
     * "" outside the table.
     */
    public String getDay() {
        // Both ends are whole UTC day numbers, so their difference counts days since the table's
        // first lunar new year; offset 0 is that first day.
        int offset = (int) (dayNumber(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) - dayNumber(1900, Calendar.JANUARY, 31));
        if (offset < 0) {
            return "";
        }
        for (int info : LUNAR_YEARS) {
            int leap = info >> 13;
            // A year with a leap month has 13 months in the table's bit order.
            int months = leap == 0 ? 12 : 13;
            for (int i = 0; i < months; i++) {
                // Bit i of the entry sets month i's length, and the remaining offset is checked
                // against that length before moving on.
                int days = (info >> i & 1) == 1 ? 30 : 29;
                if (offset < days) {
                    // The leap month repeats the number of the month before it.
                    int month = leap == 0 || i < leap ? i : i - 1;
                    // With leap 2, i runs 0, 1, 2, 3 as 正, 二, 闰二, 三; offset 14 in that leap month
                    // gives "闰二月十五".
                    return (leap != 0 && i == leap ? "闰" : "") + MONTHS[month] + "月" + dayName(offset + 1);
                }
                // The month did not contain the date, so its days are taken off and the next month
                // is tried.
                offset -= days;
            }
        }
        // Dates past the last table year also give "".
        return "";
    }

    private static String dayName(int day) {
        // 10, 20 and 30 are handled first because the pattern below would give "十十" for 10 and
        // "廿十" for 20.
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // For example, 5 gives 初五, 15 gives 十五 and 21 gives 廿一.
        return TENS[day / 10] + DIGITS[day % 10];
    }

    /**
     * Days since 1970-01-01 of a date, free of time zone and daylight saving.
     */
    private static long dayNumber(int year, int month, int day) {
        // UTC has no daylight saving, so every day is exactly 86400000 ms and the division below
        // gives whole days.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear drops the current time of day set by the constructor, so the instant falls at
        // midnight.
        date.clear();
        date.set(year, month, day);
        return date.getTimeInMillis() / 86400000L;
    }
}
