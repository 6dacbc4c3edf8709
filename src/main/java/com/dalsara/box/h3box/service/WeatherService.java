/*
 * IntentService that refreshes AMap weather for the cached location's ad code. It keeps one
 * Weather object in a static field, persisted as JSON in SPUtils under WEATHER_INFO. The intent's
 * WEATHER_EXTENSIONS extra picks forecast ("all") or live ("base") data, and the request is
 * skipped when the matching stored timestamp is recent. Replies with status "1" replace lives or
 * forecasts only when their timestamp is newer than the stored one, and then the whole object is
 * saved. getWeather is the public read path and never returns null.
 */
package com.dalsara.box.h3box.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.dalsara.box.core.apweather.Weather;
import com.dalsara.box.core.entity.Location;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.http.ApWeatherService;
import com.dalsara.box.h3box.http.RetrofitManager;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获取天气
 */
public class WeatherService extends IntentService {

    private static final String TAG = WeatherService.class.getName();

    /**
     * 实况天气
     */
    public static final String EXTENSIONS_REAL = "base";
    /**
     * 预报天气
     */
    public static final String EXTENSIONS_FORECAST = "all";
    public static final String WEATHER_EXTENSIONS = "weatherExtensions";
    public static final String WEATHER_INFO = "weather";


    /**
     * Shared by every call in the process; filled lazily by getWeather and written out by
     * saveWeather.
     */
    private static Weather weather;

    public WeatherService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Location location = LocationTask.getInstance(getApplicationContext()).getSpLocation();
        if (location == null || StringUtils.isEmpty(location.getAdCode())) {
            return;
        }

        Weather weather = getWeather();

        // A null intent skips both freshness checks and always requests live data.
        String extensions = EXTENSIONS_REAL;
        if (intent != null) {
            if (EXTENSIONS_FORECAST.equals(intent.getStringExtra(WEATHER_EXTENSIONS))) {
                extensions = EXTENSIONS_FORECAST;
                // For example, a forecast stored 10 hours ago returns here, while one stored 13
                // hours ago, or none at all, goes on to the request.
                if (weather.getForecastTime() != null
                        && System.currentTimeMillis() - weather.getForecastTime() < 12 * 60 * 60 * 1000) { // 12小时更新一次天气
                    return;
                }
            } else {
                // Any extra other than "all", including no extra, counts as live data with a
                // 2-hour window.
                if (weather.getLiveTime() != null
                        && System.currentTimeMillis() - weather.getLiveTime() < 2 * 60 * 60 * 1000) { // 2小时更新一次天气
                    return;
                }
            }
        }
        RetrofitManager.builder()
                .getService("http://restapi.amap.com/", ApWeatherService.class, false, true)
                .getWeatherInfo("YOUR_AMAP_API_KEY", location.getAdCode(), extensions)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && "1".equals(response.getStatus())) {
                        // Fetched again inside the callback, which runs later on the main thread;
                        // once loaded, getWeather hands back the same static instance.
                        Weather storedWeather = getWeather();
                        // A reply with lives and a live time takes this branch even if it also
                        // carries forecasts, so forecasts are only considered when lives are
                        // absent.
                        if (response.getLives() != null && response.getLiveTime() != null) {
                            if (storedWeather.getLiveTime() == null
                                    || response.getLiveTime() > storedWeather.getLiveTime()) {
                                storedWeather.setLives(response.getLives());
                                // storedWeather is the static instance, so saveWeather persists this
                                // change.
                                saveWeather();
                            }
                        } else {
                            if (response.getForecasts() != null && response.getForecastTime() != null
                                    && (storedWeather.getForecastTime() == null
                                    || response.getForecastTime() > storedWeather.getForecastTime())) {
                                storedWeather.setForecasts(response.getForecasts());
                                saveWeather();
                            }
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Returns null for an empty string or for JSON that Gson cannot parse; the error is printed,
     * and getWeather then falls back to an empty Weather.
     */
    private static Weather loadWeather() {
        String weatherString = SPUtils.getString(WEATHER_INFO);
        Weather weather = null;
        if (StringUtils.isNotEmpty(weatherString)) {
            try {
                weather = new Gson().fromJson(weatherString, Weather.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return weather;
    }


    public static Weather getWeather() {
        if (weather == null) {
            weather = loadWeather();
        }
        // Covers loadWeather returning null; the new empty Weather stays only in memory until a
        // successful reply triggers saveWeather.
        if (weather == null) {
            weather = new Weather();
        }
        return weather;
    }

    private static void saveWeather() {
        // Serializes the entire static object, lives and forecasts together, as one JSON string,
        // replacing the previous value.
        SPUtils.pushString(WEATHER_INFO, new Gson().toJson(weather));
    }
}
