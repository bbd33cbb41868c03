/*
 * Retrofit interface for reverse geocoding: it sends latlng and sensor as query parameters to
 * geocode/json and parses the reply into GeocodeResponse.
 */
package com.sydania.news.api.service;

import com.sydania.news.api.response.GeocodeResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GeocodeService {

    @GET("geocode/json")
    Call<GeocodeResponse> geocode(@Query("latlng") String latlng, @Query("sensor") String sensor);

}
