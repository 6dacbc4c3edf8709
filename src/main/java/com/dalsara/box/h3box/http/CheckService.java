/*
 * Declares Retrofit calls for check data. Two POST calls send a map as the request body, one POST
 * puts an analysis ID in the path, and two GET calls put IDs in the path and return an Integer
 * status. Every call sends Connection:close.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.h3box.entity.CheckResult;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface CheckService {

	@POST("rest/check/queryCheckInfo")
	@Headers("Connection:close")
	Observable<CheckResult> queryCheckInfo(@Body HashMap<String, Object> param);

	@POST("rest/check/queryCkResult/")
	@Headers("Connection:close")
	Observable<CheckResult> queryCkResult(@Body HashMap<String, Object> param);

	@POST("rest/health/queryCheckSug/{analysisId}")
	@Headers("Connection:close")
	Observable<CheckResult> queryCheckSug(@Path("analysisId") String analysisId);


	@GET("rest/check/dataStatus/{analysisID}/{analysisType}")
	@Headers("Connection:close")
	Observable<Integer> dataStatus(@Path("analysisID") String analysisID, @Path("analysisType") String analysisType);

	/**
	 * The long IDs are turned into path text, so 12 and 34 give addTotalCheckInfo/12/34.
	 */
	@GET("rest/transmit/addTotalCheckInfo/{checkId}/{userId}")
	@Headers("Connection:close")
	Observable<Integer> addTotalCheckInfo(@Path("checkId") long checkId, @Path("userId") long userId);

}
