// Stand-in for Play services' FusedLocationProviderApi (com.google.android.gms.location): locations come from the Android LocationManager's last known location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class here, where the library declares an interface, and its request methods return nothing
 * instead of a PendingResult.
 */
public class FusedLocationProviderApi {
    private final Map<LocationCallback, Runnable> pending = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last known location of the enabled providers, or null (also without permission). */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /** Reports the last known location once, on the given looper (the main one if null), if there is one. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationCallback callback, Looper looper) {
        // The request is dropped, so its priority and interval change nothing.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (pending.get(callback) != this) {
                    return;
                }
                pending.remove(callback);
                Location location = getLastLocation(client);
                if (location != null) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            }
        };
        pending.put(callback, report);
        handler.post(report);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        pending.remove(callback);
    }
}
