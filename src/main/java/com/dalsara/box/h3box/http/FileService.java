package com.dalsara.box.h3box.http;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Declares two single-part multipart uploads that differ only in the 01 or 00 path segment and
 * emit the server's reply as a String.
 */
public interface FileService {

	/**
	 * A proxy built with json false uses the scalars converter, which hands the String reply back
	 * as plain text.
	 */
	@Multipart
	@POST("rest/upload/uploadTxt/01/")
	@Headers("Connection:close")
	Observable<String> uploadImage(@Part MultipartBody.Part file);

	@Multipart
	@POST("rest/upload/uploadTxt/00/")
	@Headers("Connection:close")
	Observable<String> uploadTxt(@Part MultipartBody.Part file);

}
