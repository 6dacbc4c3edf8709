/*
 * IntentService that keeps 360 weather data current and broadcasts it as a WeatherEvent on the
 * default EventBus. onHandleIntent exits when there is no cached location ad code. Otherwise it
 * posts the weatherInfo string cached in SPUtils, flagged false, when that string is under four
 * hours old. It requests new data when the cache is over two hours old or absent. fetchWeather
 * queries by city code: a reply starting with http is fetched by a second call, and any other
 * reply is parsed as WeatherSummarize. Both paths post with true.
 */
package com.dalsara.box.h3box.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.dalsara.box.core.entity.Location;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.core.weather.WeatherSummarize;
import com.dalsara.box.h3box.event.WeatherEvent;
import com.dalsara.box.h3box.http.RetrofitManager;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Weather360Service extends IntentService {
    private static final String TAG = Weather360Service.class.getName();

    public Weather360Service() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Location location = LocationTask.getInstance(getApplicationContext()).getSpLocation();
        if (location == null || StringUtils.isEmpty(location.getAdCode())) {
            return;
        }
        String weatherInfo = SPUtils.getString("weatherInfo");
        if (StringUtils.isNotEmpty(weatherInfo)) {
            long last = SPUtils.getLong("weatherTime");
            // Both checks can hold. At 3 hours old a refresh starts and the cached data are still
            // posted. At 5 hours only the refresh runs, and at 1 hour only the cache is posted.
            if (System.currentTimeMillis() - last > 2 * 60 * 60 * 1000) { // 2小时更新一次天气
                fetchWeather();
            }
            if (System.currentTimeMillis() - last < 4 * 60 * 60 * 1000) { // 4小时内使用缓存的天气
                WeatherSummarize summarize = new Gson().fromJson(weatherInfo, WeatherSummarize.class);
                EventBus.getDefault().post(new WeatherEvent(summarize, false));
            }
        } else {
            fetchWeather();
        }
    }

    private void fetchWeather() {
        Location location = LocationTask.getInstance(getApplicationContext()).getSpLocation();
        // Checks getCode, whereas onHandleIntent checked getAdCode, so a location with an ad code
        // but no code returns here without a request.
        if (location == null || StringUtils.isEmpty(location.getCode())) {
            return;
        }
        RetrofitManager.builder()
                .getService(com.dalsara.box.h3box.http.WeatherService.BASE_URL, com.dalsara.box.h3box.http.WeatherService.class, true, false)
                .getWeatherInfo(location.getCode().replace("\"", ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (StringUtils.isEmpty(result.getResultModel())) {
                        return;
                    }
                    if (result.getResultModel().toLowerCase().startsWith("http")) {
                        downloadWeather(result.getResultModel());
                    } else {
                        WeatherSummarize summarize = new Gson().fromJson(result.getResultModel(), WeatherSummarize.class);
                        EventBus.getDefault().post(new WeatherEvent(summarize, true));
                    }
                }, Throwable::printStackTrace);
    }

    private void downloadWeather(String url) {
        RetrofitManager.builder()
                .getService(com.dalsara.box.h3box.http.WeatherService.BASE_URL, com.dalsara.box.h3box.http.WeatherService.class, true, true)
                .download(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The download result is already a parsed WeatherSummarize, so it is posted as
                    // is; a null model posts nothing.
                    if (result.getResultModel() != null) {
                        EventBus.getDefault().post(new WeatherEvent(result.getResultModel(), true));
                    }
                }, Throwable::printStackTrace);
    }
}
