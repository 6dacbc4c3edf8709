/*
 * Formats a held Calendar into display strings: month and day, the weekday name, the lunar day
 * from CalendarUtil and the solar term from SolarTermsUtil. getDate joins the first three with
 * three spaces. Each call builds a new formatter or helper, so setCalendar takes effect on the
 * next call.
 */
package com.dalsara.box.core.entity;

import android.view.View;

import com.dalsara.box.core.util.CalendarUtil;
import com.dalsara.box.core.util.SolarTermsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class Time {
    private Calendar calendar;

    public Time(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public String getDay() {
        return new SimpleDateFormat("M月d日").format(calendar.getTime());
    }

    public String getWeek() {
        return new SimpleDateFormat("EEEE").format(calendar.getTime());
    }

    public String getLunar() {
        return new CalendarUtil(calendar).getDay();
    }

    public String getSolarTerms() {
        return new SolarTermsUtil(calendar).getSolartermsMsg().trim();
    }

    public int getSolarTermsVisibility() {
        // INVISIBLE keeps the view's space when there is no solar term.
        return StringUtils.isNotEmpty(getSolarTerms()) ? View.VISIBLE : View.INVISIBLE;
    }

    public String getDate() {
        return getDay() + "   " + getWeek() + "   " + getLunar();
    }
}
