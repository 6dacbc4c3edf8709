/*
 * Checks that CalendarUtil names the lunar day of a Gregorian date, including a leap month and the
 * first supported day, and that SolarTermsUtil names a solar term only on the day it falls and
 * gives "" on other days.
 */
package com.dalsara.box.core.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class CalendarUtilTest {

    private static Calendar date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // clear() zeroes every field, seconds and milliseconds included, so only the values set
        // below count.
        calendar.clear();
        // Calendar months count from zero, so month 2 is stored as 1; 9:00 in Shanghai is 01:00
        // UTC on the same date, so the day does not shift in either zone.
        calendar.set(year, month - 1, day, 9, 0);
        return calendar;
    }

    @Test
    public void lunarDay() {
        assertEquals("正月初一", new CalendarUtil(date(2024, 2, 10)).getDay());
        assertEquals("腊月三十", new CalendarUtil(date(2024, 2, 9)).getDay());
        assertEquals("腊月廿九", new CalendarUtil(date(2025, 1, 28)).getDay());
        assertEquals("闰二月初一", new CalendarUtil(date(2023, 3, 22)).getDay());
        assertEquals("三月初一", new CalendarUtil(date(2023, 4, 20)).getDay());
        assertEquals("八月十五", new CalendarUtil(date(2024, 9, 17)).getDay());
        // 31 January 1900 is the first day the table covers; the day before it yields "" instead
        // of a name.
        assertEquals("正月初一", new CalendarUtil(date(1900, 1, 31)).getDay());
        assertEquals("", new CalendarUtil(date(1900, 1, 30)).getDay());
    }

    @Test
    public void solarTermOnlyOnItsDay() {
        assertEquals("立春", new SolarTermsUtil(date(2024, 2, 4)).getSolartermsMsg());
        assertEquals("春分", new SolarTermsUtil(date(2024, 3, 20)).getSolartermsMsg());
        assertEquals("夏至", new SolarTermsUtil(date(2024, 6, 21)).getSolartermsMsg());
        assertEquals("冬至", new SolarTermsUtil(date(2024, 12, 21)).getSolartermsMsg());
        // The day after the winter solstice and the day after the start of spring give "", so a
        // term is reported only on its own date.
        assertEquals("", new SolarTermsUtil(date(2024, 12, 22)).getSolartermsMsg());
        assertEquals("", new SolarTermsUtil(date(2024, 2, 5)).getSolartermsMsg());
    }
}
