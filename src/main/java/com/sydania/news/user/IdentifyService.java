/*
 * Retrofit interface: identify sends an IdentifyRequest as the body of a PUT to /identify and
 * reads the reply into the same type.
 */
package com.sydania.news.user;

import com.sydania.news.user.identify.IdentifyRequest;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.PUT;

public interface IdentifyService {

    @PUT("/identify")
    Call<IdentifyRequest> identify(@Body IdentifyRequest request);

}
