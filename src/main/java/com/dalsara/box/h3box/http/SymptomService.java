/*
 * Declares two GET calls keyed by analysis ID that return lists of symptom categories and analysis
 * images, each wrapped in RxCacheResult, so the proxy must be built with cache true.
 */
package com.dalsara.box.h3box.http;

import com.cpoopc.retrofitrxcache.RxCacheResult;
import com.dalsara.box.h3box.entity.AnalysisImage;
import com.dalsara.box.h3box.entity.SymptomCategory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface SymptomService {

	@GET("rest/transmit/querySym/{analysisId}/")
	@Headers("Connection:close")
	Observable<RxCacheResult<List<SymptomCategory>>> querySym(@Path("analysisId") String analysisId);

	@GET("rest/transmit/queryImageInterface/{analysisId}/")
	@Headers("Connection:close")
	Observable<RxCacheResult<List<AnalysisImage>>> queryImageInterface(@Path("analysisId") String analysisId);

}
