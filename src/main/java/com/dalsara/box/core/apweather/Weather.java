/*
 * Holds a weather reply's live and forecast lists and turns the report time of each list's first
 * entry into epoch milliseconds. getLiveTime and getForecastTime share toTime. A missing list, an
 * empty list, a null time or text that does not parse all give null rather than an exception.
 */
package com.dalsara.box.core.apweather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * AMap weather reply (v3/weather/weatherInfo): status "1" on success, "lives" for extensions
 * "base", "forecasts" for "all". The same object is kept as the stored copy.
 */
public class Weather {

    private String status;

    private List<Live> lives;

    private List<Forecast> forecasts;

    public String getStatus() {
        return status;
    }

    public List<Live> getLives() {
        return lives;
    }

    public void setLives(List<Live> lives) {
        this.lives = lives;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    /**
     * Report time of the first live entry in ms, null without one.
     */
    public Long getLiveTime() {
        return lives == null || lives.isEmpty() ? null : toTime(lives.get(0).reporttime);
    }

    /**
     * Report time of the first forecast in ms, null without one.
     */
    public Long getForecastTime() {
        return forecasts == null || forecasts.isEmpty() ? null : toTime(forecasts.get(0).reporttime);
    }

    private static Long toTime(String reportTime) {
        try {
            // The pattern is read in the device's default time zone. A new formatter is made per
            // call because SimpleDateFormat is not safe to share across threads.
            return reportTime == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reportTime).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Live and Forecast carry only the report time, in the yyyy-MM-dd HH:mm:ss text that toTime
     * expects.
     */
    public static class Live {
        private String reporttime;
    }

    public static class Forecast {
        private String reporttime;
    }
}
