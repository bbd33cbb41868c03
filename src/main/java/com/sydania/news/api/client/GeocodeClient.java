/*
 * Builds one shared Retrofit instance for the geocoding API on first use, with Gson turning JSON
 * responses into objects.
 */
package com.sydania.news.api.client;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Retrofit for the geocoding service (GeocodeService), which turns a lat,lng into address parts.
 */
public class GeocodeClient {

    private static Retrofit retrofit = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns the cached one.
     */
    public synchronized static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://maps.googleapis.com/maps/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }
}
