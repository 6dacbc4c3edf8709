/*
 * Pairs a date string with its WeatherDetails; both start as null and change only through the
 * setters.
 */
package com.dalsara.box.h3box.entity;

public class WeatherInfo {
    private String date;

    private WeatherDetails info;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public WeatherDetails getInfo() {
        return info;
    }

    public void setInfo(WeatherDetails info) {
        this.info = info;
    }

}
