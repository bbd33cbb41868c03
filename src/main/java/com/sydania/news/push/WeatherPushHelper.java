/*
 * Keeps severe-weather push subscriptions in step with the selected weather location's postal
 * code. fetchPostalCode uses a cached code when the location has one and is not the device
 * location; otherwise it reverse-geocodes the selected coordinates. A code found either way goes
 * to registerPostalCode, which tags the active push provider and sends the code to the server.
 * refreshSubscriptions removes the stored code's tag and can send an empty subscription. A failed
 * subscription shows a toast on the main thread, while other failures are only logged.
 */
package com.sydania.news.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.api.AffiliateHosts;
import com.sydania.news.api.client.GeocodeClient;
import com.sydania.news.api.client.RetrofitClient;
import com.sydania.news.api.request.ZipcodesRequest;
import com.sydania.news.api.response.GeocodeResponse;
import com.sydania.news.api.service.ClosingService;
import com.sydania.news.api.service.GeocodeService;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.User;
import com.sydania.news.user.UserManager;
import com.sydania.news.util.Prefs;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper to subscribe for weather push notification. Performs postal code resolving
 */
public final class WeatherPushHelper {

    private static final String TAG = WeatherPushHelper.class.getSimpleName();

    /**
     * Fetch postal code for current location.
     * Get postal code from config or load them from geocoding service
     */
    public static void fetchPostalCode() {
        final AppConfig config = AppConfigManager.getInstance().getConfig();
        // Needs a loaded config with a selected location; a null config or location throws here.
        final ConditionsLocation conditionsLocation = config.getSelectedLocation();
        // The device-location entry never uses its cached code, so each call for it geocodes
        // again.
        if (!TextUtils.isEmpty(conditionsLocation.postalCode) &&
                !conditionsLocation.isMyLocation()) {
            // postal code already known
            registerPostalCode(conditionsLocation.postalCode);
            return;
        }
        LatLng location = config.getSelectedLatLng();

        // %s prints the doubles through Double.toString, which always uses a point whatever the
        // locale, as in "40.5,-74.25".
        String latlng = String.format("%s,%s", location.latitude, location.longitude);
        GeocodeClient.getRetrofit().create(GeocodeService.class).geocode(latlng, "true")
                .enqueue(new Callback<GeocodeResponse>() {
                    @Override
                    public void onResponse(Response<GeocodeResponse> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            String code = findPostalCode(response.body().results);
                            // When the results hold no postal code, nothing is registered or
                            // cached.
                            if (!TextUtils.isEmpty(code)) {
                                registerPostalCode(code);
                                // Stored on the location it was asked for, even if another is
                                // selected by the time the response arrives.
                                conditionsLocation.postalCode = code;
                            }
                        } else {
                            Log.d("DEBUG__", "Empty response to get postal code");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("DEBUG__", "Fail to get postal code");
                    }
                });
    }

    /**
     * Passes the known postal code of the selected location to the active push provider.
     *
     * @param subscribePush true to also send a severe weather subscription request without postal code
     */
    public static void refreshSubscriptions(boolean subscribePush) {
        // postalCode may be null here and is passed through to removeTag as is.
        ConditionsLocation conditionsLocation = AppConfigManager.getInstance().getConfig().getSelectedLocation();
        // Before applyConfig has run, no provider is active and no tag is removed.
        PushProvider pushProvider = PushManager.getInstance(App.getAppContext()).getActiveProvider();
        if (pushProvider != null) {
            pushProvider.removeTag(conditionsLocation.postalCode);
        }

        if (subscribePush) {
            // Runs even when no provider is active, unlike the tag removal above.
            subscribeSevereWeatherPush(null);
        }
    }

    /**
     * When no provider is active, this does nothing, not even the server request.
     */
    private static void registerPostalCode(String postalCode) {
        PushManager manager = PushManager.getInstance(App.getAppContext());
        PushProvider pushProvider = manager.getActiveProvider();
        if (pushProvider != null) {
            // The preference defaults to true. When it is off, neither the tag nor the
            // subscription is sent.
            boolean switched = Prefs.getBoolean("severe_weather_push_notification_enabled", true);
            if (switched) {
                pushProvider.addTag(postalCode);
                subscribeSevereWeatherPush(postalCode);
            }
        }
    }

    private static void subscribeSevereWeatherPush(final String postalCode) {
        // getUser runs on this new thread rather than the caller's, and the request it enables is
        // then queued asynchronously by Retrofit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    User user = UserManager.getInstance(App.getAppContext()).getUser();
                    // For example, "10001" becomes a one-item list and null becomes an empty list.
                    List<String> zipcodes = postalCode != null ?
                            Collections.singletonList(postalCode) : Collections.<String>emptyList();
                    ZipcodesRequest request = new ZipcodesRequest(zipcodes);

                    RetrofitClient.getRetrofit().create(ClosingService.class)
                            .updateWeatherPreferences(AffiliateHosts.buildAffiliateHost(), user.getId(), request)
                            .enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Response<Object> response, Retrofit retrofit) {
                                    if (response.body() != null) {
                                        Log.d(TAG, "Success to subscribe for severe weather push notification");
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.e(TAG, "Failed to subscribe for severe weather push notification");
                                    // Posting to the main looper shows the toast on the UI thread,
                                    // whichever thread delivers the callback.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(App.getAppContext(),
                                                    App.getAppContext().getResources().getString(
                                                            R.string.network_error_message), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                } catch (IOException e) {
                    Log.e(TAG, "Failed to get User", e);
                }
            }
        }).start();

    }

    /**
     * Scans results, then their components, then each component's types, in order. It returns the
     * long name of the first component typed "postal_code", or null when none matches. For
     * example, components [route, postal_code "10001"] give "10001".
     */
    private static String findPostalCode(List<GeocodeResponse.GeocodeResult> results) {
        for (GeocodeResponse.GeocodeResult result : results) {
            for (GeocodeResponse.AddressComponent component : result.addressComponents) {
                for (String type : component.types) {
                    if (StringUtils.equals(type, "postal_code")) {
                        return component.longName;
                    }
                }
            }
        }

        return null;
    }
}
