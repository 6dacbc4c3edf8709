/*
 * Declares a GET to a separate host that sends a key and a date as query parameters. The
 * RxCacheResult wrapper comes from the caching call adapter, which RetrofitManager selects when
 * cache is true.
 */
package com.dalsara.box.h3box.http;

import com.cpoopc.retrofitrxcache.RxCacheResult;
import com.dalsara.box.h3box.entity.LunarEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface LunardayService {
	String BASE_URL = "http://v.juhe.cn/";

	@GET("calendar/day")
	@Headers("Connection:close")
	Observable<RxCacheResult<LunarEntity>> get(@Query("key") String key, @Query("date") String date);

}
