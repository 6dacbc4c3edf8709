/*
 * Declares one POST that serialises a PadInfo object as a JSON body and emits an Integer result.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.h3box.entity.PadInfo;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface PhoneInfoService {

	@POST("rest/deviceService/updatePadInfo/")
	@Headers({"Content-Type: application/json","Connection:close"})
	Observable<Integer> updatePadInfo(@Body PadInfo phoneInfo);
}
