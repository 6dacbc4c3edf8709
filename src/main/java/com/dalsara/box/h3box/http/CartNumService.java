/*
 * Declares a POST that queries the cart count for a user ID placed in the path and emits an
 * Integer.
 */
package com.dalsara.box.h3box.http;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface CartNumService {

	@POST("rest/transmit/queryCartNum/{userId}/")
	@Headers("Connection:close")
	Observable<Integer> queryCartNum(@Path("userId") String userId);

}
