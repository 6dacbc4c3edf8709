/*
 * Declares ECG calls: a multipart upload that returns a CheckResult, and two GET calls that take
 * an analysis ID and return detail data or chart points.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.h3box.entity.CheckResult;
import com.dalsara.box.h3box.entity.EcgPoints;
import com.dalsara.box.h3box.entity.EcgResult;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface EcgResultService {
	/**
	 * Takes a whole list of multipart parts, so callers can send any number of form parts in one
	 * request; unlike the GET calls here, it sets no Connection header.
	 */
	@Multipart
	@POST("rest/check/queryEcg")
	Observable<CheckResult> queryEcg(@Part List<MultipartBody.Part> parts);

	@GET("rest/health/queryEcgAnalysisDetailData/{analysisId}")
	@Headers("Connection:close")
	Observable<EcgResult> queryEcgAnalysisDetailData(@Path("analysisId") String analysisId);

	/**
	 * Same path template as HttpUrl.queryEcgChartDataByAnalysisId, with the ID filled in by
	 * Retrofit instead of MessageFormat.
	 */
	@GET("rest/health/queryEcgChartDataByAnalysisId/{analysisId}")
	Observable<EcgPoints> queryEcgChartDataByAnalysisId(@Path("analysisId") String analysisId);
}
