/*
 * Wraps the Retrofit identify service in a shared client that makes the call synchronously and
 * turns any non-200 reply into an IOException. Each client builds its own Retrofit instance once,
 * with Gson converting the request and reply bodies.
 */
package com.sydania.news.user;

import com.sydania.news.user.identify.IdentifyRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class UserApiClient {

    private static UserApiClient instance;

    private final IdentifyService service;

    /**
     * Synchronized so that concurrent first callers all receive the same instance.
     */
    public synchronized static UserApiClient getInstance() {
        if (instance == null) {
            instance = new UserApiClient();
        }
        return instance;
    }

    public UserApiClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://identity.example");
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();

        service = retrofit.create(IdentifyService.class);
    }

    public IdentifyRequest identify(IdentifyRequest request) throws IOException {

        Call<IdentifyRequest> call = service.identify(request);

        // execute() blocks until the reply arrives, so identify must be called off the main
        // thread.
        Response<IdentifyRequest> response = call.execute();
        // Only 200 counts as success; any other code, including 201 or 204, throws with the raw
        // response in the message.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Unexpected server response: " + response.raw());
        }

        IdentifyRequest resultBody = response.body();

        return resultBody;
    }

}
