/*
 * Retrofit interface for the closings API: it reads the organizations list and current closing
 * statuses, and posts a user's closing and weather preferences. Each method returns a Call that
 * the caller must execute or enqueue. The interface is relative to the base URL of the Retrofit
 * instance that creates it, such as RetrofitClient's.
 */
package com.sydania.news.api.service;

import com.sydania.news.api.request.OrganizationsRequest;
import com.sydania.news.api.request.ZipcodesRequest;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.api.response.OrganizationsResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ClosingService {

    /**
     * Every endpoint takes the affiliate host as a header, and ClosingListFragment fills it from
     * AffiliateHosts.buildAffiliateHost.
     */
    @GET("api/closings/organizations")
    Call<OrganizationsResponse> getOrganizations(@Header("x-frankly-affiliate-host") String affiliateHost);

    @GET("api/closings/status")
    Call<ClosingsResponse> getClosingStatus(@Header("x-frankly-affiliate-host") String affiliateHost);

    /**
     * userId fills the {userId} path segment. The reply body has no typed model, so Gson yields a
     * generic Object.
     */
    @POST("api/users/{userId}/preferences/closings")
    Call<Object> updateClosingPreferences(@Header("x-frankly-affiliate-host") String affiliateHost,
                                          @Path("userId") String userId,
                                          @Body OrganizationsRequest request);

    @POST("api/users/{userId}/preferences/weather")
    Call<Object> updateWeatherPreferences(@Header("x-frankly-affiliate-host") String affiliateHost,
                                          @Path("userId") String userId,
                                          @Body ZipcodesRequest request);

}
