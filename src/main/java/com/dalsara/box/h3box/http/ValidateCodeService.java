/*
 * Retrofit endpoints for sending and verifying a phone verification code; the arguments go into
 * the URL path, and each call emits the server's Integer reply as an RxJava Observable.
 */
package com.dalsara.box.h3box.http;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 验证码请求
 */
public interface ValidateCodeService {

    @GET("rest/MessageAuth/getPhoneVerificationCode/{userPhone}/{type}")
    @Headers("Connection:close")
    Observable<Integer> getPhoneVerificationCode(@Path("userPhone") String userPhone, @Path("type") String type);

    @GET("rest/MessageAuth/verifyPhoneVerificationCode/{userPhone}/{msgCode}")
    @Headers("Connection:close")
    Observable<Integer> verifyPhoneVerificationCode(@Path("userPhone") String userPhone, @Path("msgCode") String msgCode);
}
