/*
 * Retrofit endpoint that fetches the list of VideoItem entries as an RxJava Observable.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.h3box.entity.VideoItem;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

import rx.Observable;

public interface VideoService {

    @GET("rest/transmit/video")
    @Headers("Connection:close")
    Observable<List<VideoItem>> video();
}
