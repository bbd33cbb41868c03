/*
 * Lazily builds one shared Retrofit instance with a fixed base URL and Gson conversion, and
 * callers create their API service proxies from it.
 */
package com.sydania.news.api.client;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    /**
     * Synchronized so that two concurrent first calls cannot build two instances. Every later call
     * returns the cached one.
     */
    public synchronized static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://platform.newsapp.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

}
