/*
 * Declares a GET that sends a phone number and a long pad ID in the path for a reservation and
 * emits an Integer.
 */
package com.dalsara.box.h3box.http;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface CustomerService {

	@GET("rest/transmit/appoint/{userPhone}/{padId}")
	@Headers("Connection:close")
	Observable<Integer> getReservation(@Path("userPhone") String userPhone, @Path("padId") long padId);

}
