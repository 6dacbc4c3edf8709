/*
 * Declares a GET that resolves a position ID in the path to a weather city string, wrapped in
 * RxCacheResult for the caching call adapter.
 */
package com.dalsara.box.h3box.http;

import com.cpoopc.retrofitrxcache.RxCacheResult;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface ResourceService {

	@GET("rest/deviceService/getWeatherCityByPositionId/{id}")
	@Headers("Connection:close")
	Observable<RxCacheResult<String>> getWeatherCityByPositionId(@Path("id") String id);

}
