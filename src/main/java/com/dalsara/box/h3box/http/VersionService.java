/*
 * Retrofit endpoints that report a device's version code to the server and fetch the server's
 * Version record, each returned as an RxJava Observable.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.core.entity.Version;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 版本控制服务
 */
public interface VersionService {

    @GET("rest/transmit/saveOrUpdateUserVersion/{padId}/{versionCode}")
    @Headers("Connection:close")
    Observable<Integer> syncVersion(@Path("padId")Long padId, @Path("versionCode")Integer versionCode);


    @GET("rest/transmit/queryVersionInterface/")
    @Headers("Connection:close")
    Observable<Version> getVersion();
}
