/*
 * Event carrying a WeatherSummarize and a sync flag. Both are given to the constructor and can be
 * replaced afterwards through the setters.
 */
package com.dalsara.box.h3box.event;

import com.dalsara.box.core.weather.WeatherSummarize;

public class WeatherEvent {

    private WeatherSummarize weatherSummarize;
    /**
     * Set by whoever creates the event; this class only stores it and never acts on it.
     */
    private boolean sync;

    public WeatherEvent(WeatherSummarize weatherSummarize,boolean sync){
        this.weatherSummarize = weatherSummarize;
        this.sync = sync;
    }

    public WeatherSummarize getWeatherSummarize() {
        return weatherSummarize;
    }

    public void setWeatherSummarize(WeatherSummarize weatherSummarize) {
        this.weatherSummarize = weatherSummarize;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
