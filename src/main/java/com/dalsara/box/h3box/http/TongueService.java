/*
 * Declares tongue-check calls. A multipart image upload and several GET calls put completion,
 * user, check or record IDs in the path, and a form-encoded POST sends a file name, format, token,
 * file path and md5 key.
 */
package com.dalsara.box.h3box.http;

import com.dalsara.box.h3box.entity.Tongue;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface TongueService {
    /**
     * Takes the image as a single multipart part and, unlike the other calls here, sets no
     * Connection header.
     */
    @Multipart
    @POST("rest/upload/uploadTongue/{completeId}/{userId}")
    Observable<Tongue> uploadTongue(@Path("completeId") Long completeId, @Path("userId") Long userId, @Part MultipartBody.Part body);

    @GET("rest/transmit/updateUserTongue/{completeId}/{userId}")
    @Headers("Connection:close")
    Observable<Integer> updateUserTongue(@Path("completeId") Long completeId, @Path("userId") Long userId);

    @GET("rest/transmit/queryUserTongueSingle/{userId}/{checkType}")
    @Headers("Connection:close")
    Observable<Tongue> queryUserTongue(@Path("userId") Long userId, @Path("checkType") String checkType);

    @GET("rest/transmit/queryUserTongueByCheckId/{userId}/{checkId}")
    @Headers("Connection:close")
    Observable<Tongue> queryUserTongueByCheckId(@Path("userId") Long userId, @Path("checkId") Long checkId);

    @GET("rest/transmit/updateTongueStatus/{id}")
    @Headers("Connection:close")
    Observable<Integer> updateTongueStatus(@Path("id") String id);

    /**
     * Field names differ from the parameter names: path is sent as filename, and Url is sent as
     * filepath.
     */
    @FormUrlEncoded
    @POST("api/tongue")
    @Headers("Connection:close")
    Observable<String> getTongue(@Field("filename") String path, @Field("format") String format, @Field("token") String token, @Field("filepath") String Url, @Field("md5key") String md5Key);

}
