/*
 * Declares two POST calls that send a string map as a JSON body and emit an Integer result code.
 */
package com.dalsara.box.h3box.http;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface LogService {

	@POST("rest/transmit/userBug/")
	@Headers({"Content-Type: application/json","Connection:close"})
	Observable<Integer> userBug(@Body Map<String, String> param);

	@POST("rest/transmit/errorInfo/")
	@Headers({"Content-Type: application/json","Connection:close"})
	Observable<Integer> errorInfo(@Body Map<String, String> param);

}
