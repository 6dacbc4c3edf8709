/*
 * Declares user-account calls. GET calls list users by ID, check whether a pad user or a user name
 * exists, link a pad to a user and read a pad's registration status. POST calls save user or
 * visitor maps as JSON bodies.
 */
package com.dalsara.box.h3box.http;

import com.cpoopc.retrofitrxcache.RxCacheResult;
import com.dalsara.box.core.entity.User;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface UserService {

	/**
	 * The array is wrapped in RxCacheResult, so this call needs a proxy built with cache true.
	 */
	@GET("rest/transmit/getuserlist/{id}")
	@Headers("Connection:close")
	Observable<RxCacheResult<User[]>> getList(@Path("id") long id);

	@GET("rest/transmit/queryUserExist/{padid}/{name}")
	@Headers("Connection:close")
	Observable<Integer> queryUserExist(@Path("padid") Long padId, @Path("name") String name);

	/**
	 * Emits the saved record's ID as a Long.
	 */
	@POST("rest/transmit/saveUserInfo/")
	@Headers({"Content-Type: application/json","Connection:close"})
	Observable<Long> saveUserInfo(@Body HashMap<String, Object> param);

	@POST("rest/transmit/saveVisitorInfo/")
	@Headers({"Content-Type: application/json","Connection:close"})
	Observable<Long> saveVisitorInfo(@Body HashMap<String, Object> param);

	@GET("rest/transmit/queryUsername/{name}")
	@Headers("Connection:close")
	Observable<Integer> getUserNameExists(@Path("name") String name);

	@GET("rest/transmit/updateUserId/{padId}/{userId}")
	@Headers("Connection:close")
	Observable<Integer> updateUserId(@Path("padId") long padId, @Path("userId") long userId);

	/**
	 * Emits a String, which is read as plain text only through the scalars converter, that is,
	 * with json set to false.
	 */
	@GET("rest/transmit/queryRegisterStatus/{padId}")
	@Headers("Connection:close")
	Observable<String> queryRegisterStatus(@Path("padId") long padId);
}
