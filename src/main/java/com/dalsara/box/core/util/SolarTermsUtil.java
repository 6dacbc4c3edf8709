/*
 * Tells whether a date is one of the 24 solar terms. It computes the sun's apparent longitude at
 * the start of that day and of the next, in UTC+8, and checks whether a 15° boundary falls between
 * them. The constructor keeps a Calendar whose year, month and day are read on each call.
 */
package com.dalsara.box.core.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <b>@description: 二十四节气 <br>
 * A solar term falls when the sun's apparent longitude reaches a multiple of 15°. The longitude
 * comes from the low-precision solar formula (about 0.01°, some minutes of time); days are counted
 * in Beijing time.
 */
public class SolarTermsUtil {

    /**
     * Indexed by longitude / 15, from 0° (春分).
     */
    private static final String[] TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑",
            "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
            "立春", "雨水", "惊蛰"};

    /**
     * Milliseconds in one day, used both to step a day ahead and to turn ms into days.
     */
    private static final long DAY = 86400000L;

    private final Calendar calendar;

    public SolarTermsUtil(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * The name of the solar term on the calendar's date, e.g. "冬至", or "" on other days.
     */
    public String getSolartermsMsg() {
        // Only the calendar's year, month and day are taken. They are placed at midnight in UTC+8,
        // so the Beijing day is used whatever zone the calendar has.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        // clear zeroes the time fields, so the instant built below is exactly 00:00 of that day.
        date.clear();
        date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long start = date.getTimeInMillis();
        // The sun moves about 1° a day, so at most one boundary is crossed. Example: 269.9° at
        // this midnight and 270.8° at the next give indexes 17 and 18, and TERMS[18] is 冬至.
        int term = (int) (sunLongitude(start + DAY) / 15);
        // The term named is the one entered during the day. A wrap such as 359.6° to 0.6° gives
        // indexes 23 and 0, so it still differs and names 春分.
        return term != (int) (sunLongitude(start) / 15) ? TERMS[term] : "";
    }

    /**
     * Apparent longitude of the sun in degrees, 0 to 360, at a time in ms since 1970.
     */
    private static double sunLongitude(long millis) {
        // Julian centuries from J2000.0
        double t = (millis / (double) DAY + 2440587.5 - 2451545.0) / 36525.0;
        // Geometric mean longitude in degrees. It grows by about 36000° per century and is reduced
        // below.
        double meanLongitude = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        // Mean anomaly, in radians for the sine terms.
        double meanAnomaly = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        // Equation of the centre, in degrees: the offset caused by the ellipse of the orbit.
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(meanAnomaly)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * meanAnomaly) + 0.000289 * Math.sin(3 * meanAnomaly);
        // Longitude of the moon's ascending node, which drives the nutation term.
        double node = Math.toRadians(125.04 - 1934.136 * t);
        // Subtracts the aberration constant and the nutation term from the true longitude. Java's
        // % keeps the sign of the dividend, so the result can be negative.
        double longitude = (meanLongitude + center - 0.00569 - 0.00478 * Math.sin(node)) % 360;
        // Negative values are moved into the 0..360 range.
        return longitude < 0 ? longitude + 360 : longitude;
    }
}
