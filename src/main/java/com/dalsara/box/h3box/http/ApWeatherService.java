/*
 * Declares a Retrofit GET for weather info on its own host, sending key, city and extensions as
 * query parameters and emitting a Weather object.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.core.apweather.Weather;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface ApWeatherService {
    /**
     * Callers must use a getService overload that takes a URL, because the other overloads use
     * Http.BASE_URL.
     */
    String BASE_URL = "http://restapi.amap.com/";

    @GET("v3/weather/weatherInfo")
    @Headers("Connection:close")
    Observable<Weather> getWeatherInfo(@Query("key") String key, @Query("city")  String city, @Query("extensions") String extensions);
}
