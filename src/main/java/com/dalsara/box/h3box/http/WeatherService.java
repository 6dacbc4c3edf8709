/*
 * Retrofit endpoints for the 360 weather host in BASE_URL, with replies wrapped in RxCacheResult:
 * one returns a city's data as a raw string, the other a parsed WeatherSummarize.
 */
package com.dalsara.box.h3box.http;

import com.cpoopc.retrofitrxcache.RxCacheResult;
import com.dalsara.box.core.weather.WeatherSummarize;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 360天气查询
 */
public interface WeatherService {
    String BASE_URL = "http://tqapi.mobile.360.cn/";

    @GET("city/{cityId}")
    @Headers("Connection:close")
    Observable<RxCacheResult<String>> getWeatherInfo(@Path("cityId") String cityId);

    @GET
    @Headers("Connection:close")
    Observable<RxCacheResult<WeatherSummarize>> download(@Url String url);
}
