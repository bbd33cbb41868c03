/*
 * Keeps one process-wide connection to Play location services for whichever activity is attached,
 * and tells a single waiting listener when a location attempt has finished. connect leads to
 * onConnected, which reads the last known location and calls startLocationUpdates. That step
 * either starts fused updates and checks location settings, or asks for coarse-location
 * permission. Prompt outcomes arrive through the activity's onActivityResult and
 * onRequestPermissionsResult, which must be forwarded here under request codes 1, 2 and 3. Each
 * finishing path calls onLocationReady and clears the listener; the caller then reads getLocation
 * and hasLocation.
 */
package com.sydania.news.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.Prefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.sydania.news.R;

public final class LocationHelper {
    private static final String TAG = LocationHelper.class.getSimpleName();
    private final static LocationHelper INSTANCE = new LocationHelper();

    private final GoogleApiClient googleApiClient;
    private final LocationRequest locationRequest;
    private final LocationUpdateCallback locationCallback;
    private final LocationSettingsRequest settingsRequest;
    private final SettingsResultCallback settingsResultCallback;

    /**
     * new Handler() binds to the looper of the thread that first loads this class; the settings
     * timeout is posted on it.
     */
    private Handler handler;

    /**
     * The single attached activity; dialogs, permission requests and settings resolution run
     * against it, and disconnect acts only when given this same activity.
     */
    private Activity activity;
    /**
     * Kept across disconnects and null updates, so it may be stale; hasLocation says whether the
     * current connection produced a location.
     */
    private Location lastLocation;
    /**
     * At most one waiting caller. Each finishing path calls it and sets it to null. A new
     * requestLocation replaces an earlier listener without notifying it.
     */
    private LocationResultListener listener;
    /**
     * Kept so disconnect can cancel a settings check still in flight.
     */
    private PendingResult<LocationSettingsResult> pendingSettings;
    /**
     * Whichever dialog is showing, kept so disconnect can dismiss it.
     */
    private Dialog dialog;
    private boolean hasLocation = false;
    /**
     * True while a system permission prompt is up, so neither the rationale dialog nor a second
     * prompt starts until onRequestPermissionsResult clears it.
     */
    private boolean permissionRequested = false;

    private LocationHelper() {
        ConnectionListener connectionListener = new ConnectionListener();
        googleApiClient = new GoogleApiClient.Builder(App.getAppContext())
                .addConnectionCallbacks(connectionListener)
                .addOnConnectionFailedListener(connectionListener)
                .addApi(LocationServices.API)
                .build();

        // The same balanced-power request drives both the updates and the settings check, so the
        // settings prompt asks only for what the updates need.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        locationCallback = new LocationUpdateCallback();

        settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();

        settingsResultCallback = new SettingsResultCallback();

        handler = new Handler();
    }

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Attaching a different activity first fully detaches the old one, which also disconnects the
     * client so connect proceeds. A repeat call while connected or connecting leaves the attached
     * activity unchanged.
     */
    public void connect(Activity activity) {
        if (this.activity != null && this.activity != activity) {
            Log.w(TAG, "Connecting new while connected");
            disconnect(this.activity);
            this.activity = null;
        }

        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            Log.i(TAG, "Connecting");
            this.activity = activity;
            googleApiClient.connect();
        } else {
            Log.w(TAG, "Already connected or connecting");
        }
    }

    /**
     * Stops updates, cancels any settings check and timeout, drops the listener without calling
     * it, and dismisses any dialog. lastLocation is kept, but hasLocation is cleared.
     */
    public void disconnect(Activity activity) {
        if (this.activity != null && this.activity == activity) {
            Log.i(TAG, "Disconnecting");
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationCallback);
            }

            hasLocation = false;

            if (pendingSettings != null) {
                pendingSettings.cancel();
                pendingSettings = null;
            }

            clearCallback(this.activity);

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            googleApiClient.disconnect();

            this.activity = null;
        } else {
            Log.w(TAG, "Disconnecting with unconnected activity");
        }
    }


    /**
     * While connecting, the listener is only stored and onConnected starts the attempt. While
     * disconnected, it is released at once without a location.
     */
    public void requestLocation(LocationResultListener callback) {
        if (googleApiClient.isConnecting()) {
            // Wait for connection
            Log.i(TAG, "Init location while connecting");
            listener = callback;
        } else if (!googleApiClient.isConnected()) {
            // Not connected
            Log.w(TAG, "Init location while not connected");
            callback.onLocationReady();
        } else {
            // Request current location
            Log.i(TAG, "Init location");
            listener = callback;
            startLocationUpdates();
        }
    }

    /**
     * Drops the waiting listener without calling it and cancels the pending timeout, for the
     * attached activity only; location updates keep running.
     */
    public void clearCallback(Activity activity) {
        if (this.activity != null && this.activity == activity) {
            handler.removeCallbacks(timeoutRunnable);
            this.listener = null;
        }
    }

    public Location getLocation() {
        Log.i(TAG, "Get location " + (lastLocation == null ? null : lastLocation.toString()));
        return lastLocation;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    /**
     * Returns false for codes this helper does not own, so the activity can handle them. Code 1 is
     * the Play services error dialog and is only logged; code 2 is the settings resolution.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == 1) {
            Log.i(TAG, "Init play response " + resultCode);
        } else if (requestCode == 2) {
            Log.i(TAG, "Init location response " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                if (listener != null) {
                    // Settings were just enabled, so a fix may still be coming. The listener waits
                    // up to 5000 ms for LocationUpdateCallback before timeoutRunnable releases it.
                    handler.postDelayed(timeoutRunnable, 5000);
                }
            } else if (listener != null) {
                // User do not enabled location, or some error occurred
                hasLocation = false;
                listener.onLocationReady();
                listener = null;
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Code 3 is the coarse-location prompt; clearing permissionRequested allows a later prompt.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = true;
        if (requestCode == 3) {
            Prefs.putBoolean("grant_location_dialog_displyed", true);
            permissionRequested = false;
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted
                Log.i(TAG, "Location permission granted on request");
                // Updates start even with no listener waiting; with one waiting,
                // startLocationUpdates also runs the settings check.
                startLocationUpdates();
                if (DeviceInfo.isMarshmallowOrLater()) {
                    AnalyticsTracker.trackLocationOptin("loc_hard_prompt_yes");
                }
            } else if (listener != null){
                // Permission denied
                Log.i(TAG, "Location permission denied on request");
                // A denial releases the listener without a location; with no listener waiting,
                // nothing is released or tracked.
                listener.onLocationReady();
                listener = null;
                if (DeviceInfo.isMarshmallowOrLater()) {
                    AnalyticsTracker.trackLocationOptin("loc_hard_prompt_no");
                }
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Only coarse location is checked, matching the permission requested below.
     */
    public static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(App.getAppContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs a connected client and an attached activity. With permission, updates run until
     * disconnect, and a settings check starts if someone waits. Without permission, nothing
     * happens unless a listener waits.
     */
    private void startLocationUpdates () {
        if (hasLocationPermission()) {
            Log.i(TAG, "Location permission granted");
            //All permissions are granted
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest, locationCallback, null /* Looper */);

            if (listener != null) {
                Log.i(TAG, "Check location settings");
                // The result arrives in SettingsResultCallback; keeping the PendingResult lets
                // disconnect cancel it.
                pendingSettings = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest);
                pendingSettings.setResultCallback(settingsResultCallback);
            }

        } else {
            // Permission is not granted.
            if (listener != null) {
                // The rationale is shown when the user has denied the permission before; otherwise
                // the system prompt is requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // We don't re-show rational window while a request is pending.
                    if (!permissionRequested) {
                        //show some explanation
                        Log.i(TAG, "Explain location");
                        dialog = new AlertDialog.Builder(activity)
                                .setMessage(R.string.frn_alert_permission_location)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        Log.i(TAG, "Explanation worked");
                                        // The listener keeps waiting until
                                        // onRequestPermissionsResult.
                                        permissionRequested = true;
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                                3);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface di) {
                                        // Backing out of the explanation ends the attempt without
                                        // a location, since no permission request will follow.
                                        Log.i(TAG, "Explanation failed");
                                        if (listener != null) {
                                            listener.onLocationReady();
                                            listener = null;
                                        }
                                    }
                                })
                                .create();

                        // Fires on every dismissal, including after OK, so disconnect never
                        // dismisses a dialog that is already gone.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                LocationHelper.this.dialog = null;
                            }
                        });

                        dialog.show();
                    }
                } else {
                    // Ask only if a request is not already pending.
                    if (!permissionRequested) {
                        Log.i(TAG, "Request location permission");
                        permissionRequested = true;
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                3);
                    }
                }
            }
        }
    }

    private class ConnectionListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle bundle) {
            // A listener stored by requestLocation while connecting is served from here through
            // startLocationUpdates, which runs whether or not a listener waits.
            Log.i(TAG, "Connected");
            // Try to retrieve last location
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // A null last location clears hasLocation but keeps any older lastLocation.
            if (location != null) {
                hasLocation = true;
                lastLocation = location;
                Log.i(TAG, "Last location " + lastLocation.toString());
            } else {
                hasLocation = false;
                Log.i(TAG, "Location in not up to date " + (lastLocation == null ? null : lastLocation.toString()));
            }


            // Request location updates
            startLocationUpdates();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only logged; a waiting listener is not released here.
            Log.i(TAG, "Suspended " + cause);
        }

        /**
         * Only user-resolvable errors show a dialog; other errors release a waiting listener at
         * once, without a location.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.i(TAG, "Failed");

            hasLocation = false;

            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int error = connectionResult.getErrorCode();
            if (apiAvailability.isUserResolvableError(error)) {
                // Request code 1 sends the dialog's result to onActivityResult, which only logs
                // it; cancelling the dialog is what releases a waiting listener.
                Log.i(TAG, "Restore");
                // User need to install or update Play Services
                dialog = apiAvailability.getErrorDialog(activity, error, 1, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.i(TAG, "Restore cancelled");
                        LocationHelper.this.dialog = null;

                        if (listener != null) {
                            listener.onLocationReady();
                            listener = null;
                        }
                    }
                });
                dialog.show();
            } else if (listener != null) {
                listener.onLocationReady();
                listener = null;
            }
        }
    }

    /**
     * Handles every fused update for the life of the connection. The first update while a listener
     * waits cancels the timeout and releases the listener, ahead of the settings or timeout paths.
     */
    private class LocationUpdateCallback extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (location != null) {
                hasLocation = true;
                lastLocation = location;
                Log.i(TAG, "Location received " + lastLocation.toString());
            } else {
                hasLocation = false;
                Log.i(TAG, "Location is not up to date " + (lastLocation == null ? null : lastLocation.toString()));
            }

            if (listener != null) {
                Log.i(TAG, "Notify settings callback");
                handler.removeCallbacks(timeoutRunnable);
                listener.onLocationReady();
                listener = null;
            }
        }
    }

    private class SettingsResultCallback implements ResultCallback<LocationSettingsResult> {
        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            handleSettingsResult(locationSettingsResult);
        }

        public void handleSettingsResult(LocationSettingsResult settingsResult) {
            Status status = settingsResult.getStatus();
            Log.i(TAG, "Location settings status " + status.getStatusCode());
            // The check has completed, so disconnect has nothing left to cancel.
            pendingSettings = null;
            if (status.hasResolution()) {
                // Location settings are not satisfied. Show the user a dialog
                // to upgrade location settings
                Log.i(TAG, "Location not enabled");
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(activity, 2);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot start, the attempt ends at once without a prompt.
                    Log.e(TAG, "Resolve location intent error", e);
                    if (listener != null) {
                        listener.onLocationReady();
                        listener = null;
                    }
                }
            } else {
                // Any status without a resolution lands here, unresolvable failures included. The
                // listener is released without waiting for a fix, so getLocation may return the
                // location from onConnected or null.
                Log.i(TAG, "Location enabled");
                // All location settings are satisfied.
                if (listener != null) {
                    listener.onLocationReady();
                    listener = null;
                }
            }
        }
    }

    /**
     * Posted only after the user accepts the settings prompt, and removed by a location update or
     * clearCallback. Example: accepted at t and no fix by t + 5000 ms releases the listener with
     * hasLocation unchanged.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Runnable timeout");
            if (listener != null) {
                listener.onLocationReady();
                listener = null;
            } else {
                Log.w(TAG, "Runnable called with no callback");
            }
        }
    };

    /**
     * Carries no data: on the call, read getLocation and hasLocation. A stored listener is called
     * at most once, since each caller clears it.
     */
    public interface LocationResultListener {
        void onLocationReady();
    }
}
