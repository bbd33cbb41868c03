/*
 * Sends the user's chosen closing organizations to the server as that user's closing preferences.
 * The request is queued asynchronously through Retrofit. The optional listener hears success only
 * when the response has a body, and failure only when the call itself fails. Unsubscribing is the
 * same request with an empty list.
 */
package com.sydania.news.push;

import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.api.AffiliateHosts;
import com.sydania.news.api.client.RetrofitClient;
import com.sydania.news.api.request.OrganizationsRequest;
import com.sydania.news.api.service.ClosingService;
import com.sydania.news.model.User;
import com.sydania.news.user.UserManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Helper to subscribe for closings push notification
 */
public final class ClosingPushSubscriber {

    private static final String TAG = WeatherPushHelper.class.getSimpleName();

    public interface ClosingPushListener {
        void onSuccess();

        void onFailure();
    }

    public ClosingPushSubscriber() {
    }

    /**
     * Subscribe with checked organizations
     *
     * @param organizations selected organizations
     * @param listener      subscribe callback
     */
    public static void subscribe(List<String> organizations,
                                 final ClosingPushListener listener) {
        // If getUser throws IOException, the request is never sent and neither listener method is
        // called.
        try {
            User user = UserManager.getInstance(App.getAppContext()).getUser();
            OrganizationsRequest request = new OrganizationsRequest(organizations);
            Retrofit retrofit = RetrofitClient.getRetrofit();
            retrofit.create(ClosingService.class)
                    .updateClosingPreferences(AffiliateHosts.buildAffiliateHost(), user.getId(), request)
                    .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Response<Object> response, Retrofit retrofit) {
                            // A response with a null body, as Retrofit gives for an error status,
                            // calls neither listener method.
                            if (response.body() != null) {
                                Log.d(TAG, "Success to subscribe for closing push notification");
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e(TAG, "Failed to subscribe for closing push notification");
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    });

        } catch (IOException e) {
            Log.e(TAG, "Failed to get User", e);
        }
    }

    /**
     * Subscribe without checked organizations.
     * Unsubscribe only
     */
    public static void unsubscribe(ClosingPushListener listener){
        // Sends the ordinary preference update with an empty organization list rather than using a
        // separate endpoint.
        subscribe(Collections.<String>emptyList(), listener);
    }
}
