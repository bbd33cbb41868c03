/*
 * Lets the user pick a temperature unit and a current-conditions location, writing each choice
 * into the app config and reporting back to the caller when the screen finishes. onCreate wires
 * the two unit buttons and a list whose rows are built by LocationAdapter from
 * appConfig.currentConditionsLocations. Tapping a row goes through LocationItemView.onClick, which
 * may request location permission and a fix before calling applyLocation. applyLocation sets the
 * settingsChanged and reloadRequested flags, which finish() turns into the result code and the
 * "reload" extra. onStart connects the LocationHelper singleton and onStop disconnects it,
 * bracketing the period in which rows can be tapped.
 */
package com.sydania.news.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.TrackingConfig;
import com.sydania.news.model.config.conditions.ConditionsConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.push.WeatherPushHelper;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.CustomTextView;
import com.google.android.gms.maps.model.LatLng;
import com.stepleaderdigital.reveal.Reveal;

public final class WeatherSettingsActivity extends BaseActivity {

    private static final String TAG = LocationHelper.class.getSimpleName();

    private AppConfig appConfig;
    /**
     * Unit settings taken from the config's weather field. updateTemperatureButtons reads
     * isFahrenheit() from this object, so the click handlers must update it before redrawing.
     */
    private ConditionsConfig temperatureSettings;

    private int accentColor;
    private int greyColor;

    /**
     * settingsChanged picks the result code in finish(), and reloadRequested is sent as the
     * "reload" extra. The unit buttons set only settingsChanged, while applyLocation sets both, so
     * a unit-only change returns RESULT_OK with reload false.
     */
    private boolean settingsChanged = false;
    private boolean reloadRequested = false;

    private View rootView;
    private CustomTextView fahrenheitText;
    private CustomTextView centigradeText;

    private ListView locationList;
    private LocationAdapter locationAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_weather_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar();

        appConfig = AppConfigManager.getInstance().getConfig();
        temperatureSettings = AppConfigManager.getInstance().getConfig().weather;

        Resources resources = getResources();
        accentColor = ColorUtils.getPrimaryColor();
        greyColor = resources.getColor(R.color.grey);
        rootView = findViewById(android.R.id.content);

        fahrenheitText = (CustomTextView) findViewById(R.id.text_fahrenheit);
        centigradeText = (CustomTextView) findViewById(R.id.text_centigrade);
        locationList = (ListView) findViewById(R.id.list_locations);


        fahrenheitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is stored both in Prefs under "degree" and in the in-memory settings,
                // because the button colours are drawn from the latter.
                Prefs.putString("degree", "fahrenheit");
                temperatureSettings.setDefaultDegree("fahrenheit");
                settingsChanged = true;
                updateTemperatureButtons();
            }
        });

        centigradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putString("degree", "centigrade");
                temperatureSettings.setDefaultDegree("centigrade");
                settingsChanged = true;
                updateTemperatureButtons();
            }
        });

        // Paints the buttons once for the unit already in the config, before any click happens.
        updateTemperatureButtons();

        setupLocationList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocationHelper.getInstance().connect(this);

        // If "my location" is selected but permission is blocked, falls back to the config's
        // default location. Through applyLocation this also marks the result as changed and
        // requests a reload.
        if (appConfig.getSelectedLocation().isMyLocation() && isLocationPermissionBlocked()) {
            applyLocation(appConfig.getDefaultLocation());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pass the configured key to Reveal if it has none yet.
        TrackingConfig tracking = appConfig.tracking;
        if (tracking != null) {
            Reveal reveal = Reveal.a();
            if (TextUtils.isEmpty(reveal.d()) && LocationHelper.hasLocationPermission() && !TextUtils.isEmpty(tracking.revealApiKey)) {
                reveal.b(tracking.revealApiKey);
                reveal.a(this);
            }
        }

        LocationHelper.getInstance().disconnect(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocationHelper helper = LocationHelper.getInstance();
        // LocationHelper gets the first chance at each result; only results it reports as not
        // handled (false) reach the base class.
        if (!helper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LocationHelper helper = LocationHelper.getInstance();
        if (!helper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("reload", reloadRequested);
        // RESULT_OK only if a unit or location was applied during this visit. The extra is
        // attached in both cases, so a caller reading "reload" always finds a value.
        setResult(settingsChanged ? RESULT_OK : RESULT_CANCELED, intent);
        super.finish();
    }

    /**
     * The selected unit gets white text on the accent colour and the other gets accent text on
     * grey. Anything that is not Fahrenheit is drawn as centigrade.
     */
    private void updateTemperatureButtons() {
        if (temperatureSettings.isFahrenheit()) {
            fahrenheitText.setTextColor(Color.WHITE);
            fahrenheitText.setBackgroundColor(accentColor);
            centigradeText.setTextColor(accentColor);
            centigradeText.setBackgroundColor(greyColor);
        } else {
            fahrenheitText.setTextColor(accentColor);
            fahrenheitText.setBackgroundColor(greyColor);
            centigradeText.setTextColor(Color.WHITE);
            centigradeText.setBackgroundColor(accentColor);
        }
    }

    private void setupLocationList() {
        locationAdapter = new LocationAdapter();
        locationList.setAdapter(locationAdapter);
    }

    /**
     * Flags the result for reload. When weather conditions are configured, push subscriptions are
     * refreshed before selectLocation and a postal code is fetched after it. notifyDataSetChanged
     * then rebinds every row, so each switch again reflects its location's isPinned.
     */
    private void applyLocation(ConditionsLocation conditionsLocation) {
        reloadRequested = true;
        settingsChanged = true;

        if (appConfig.hasWeatherConditions()) {
            WeatherPushHelper.refreshSubscriptions(false);
        }

        // Apply new location to app config.
        appConfig.selectLocation(conditionsLocation);
        locationAdapter.notifyDataSetChanged();

        if (appConfig.hasWeatherConditions() ) {
            WeatherPushHelper.fetchPostalCode();
        }
    }

    /**
     * Blocked means permission is not held and the "grant_location_dialog_displyed" pref is true.
     * A user who was never asked has the pref absent, which defaults to false, so they are never
     * blocked.
     */
    private boolean isLocationPermissionBlocked() {
        boolean hasLocationPermission = LocationHelper.hasLocationPermission();
        boolean displayedRationale = Prefs.getBoolean("grant_location_dialog_displyed", false);

        return !hasLocationPermission && displayedRationale;
    }

    /**
     * One list row: a name plus a switch that mirrors isPinned. The whole row is the click target,
     * and bind can point a recycled row at a different location.
     */
    private class LocationItemView extends RelativeLayout implements View.OnClickListener {

        private TextView locationText;
        private Switch locationSwitch;

        private ConditionsLocation location;

        public LocationItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.frn_list_item_location, this);

            locationText = (TextView) findViewById(R.id.text_location);
            locationSwitch = (Switch) findViewById(R.id.switch_location);
            setOnClickListener(this );

            // click call to item is enough to notify us. No need for switch to listen to click.
            locationSwitch.setClickable(false);
        }

        public void bind(ConditionsLocation location) {
            this.location = location;
            locationText.setText(location.name);
            locationSwitch.setChecked(location.isPinned);
        }

        @Override
        public void onClick(View item) {

            // A checked row is already the selected location, so tapping it again does nothing.
            // onClick only ever turns a switch on.
            if (locationSwitch.isChecked()) {
                return;
            }

            if (location.isMyLocation()) {
                boolean displayRational = ActivityCompat.shouldShowRequestPermissionRationale(WeatherSettingsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                // Both conditions are needed: shouldShowRequestPermissionRationale is also false
                // before the first request, when asking still works.
                if (isLocationPermissionBlocked() && !displayRational) {
                    // We can't ask for permission. Prompt for enabling it manually
                    Log.i(TAG, "Location permission denied while `never ask again` checked. ask user to turn it on manually");
                    Snackbar snackbar = Snackbar.make(rootView, R.string.frn_alert_permission_disabled_location, Snackbar.LENGTH_LONG)
                            .setAction(R.string.frn_app_setting, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    DeviceInfo.openAppSettings(WeatherSettingsActivity.this);
                                }
                            })
                            .setActionTextColor(accentColor);
                    snackbar.show();
                    return;
                }

                final LocationHelper helper = LocationHelper.getInstance();
                final boolean permissionGranted = LocationHelper.hasLocationPermission();
                // With permission already held, the row switches and applies at once. The fix
                // delivered below then sets the center point and applies the location a second
                // time.
                if (permissionGranted) {
                    locationSwitch.toggle();
                    applyLocation(location);
                }

                // The row may be bound to another location by the time the callback runs.
                final ConditionsLocation myLocation = location;
                // requestLocation runs whether or not permission is held. Without it, the listener
                // switches the row only if permission has appeared by the time it runs.
                helper.requestLocation(new LocationHelper.LocationResultListener() {
                    @Override public void onLocationReady() {

                        if (!permissionGranted && LocationHelper.hasLocationPermission()) {
                            locationSwitch.toggle();
                            applyLocation(myLocation);
                        }

                        // Each non-null fix overwrites the location's center point and applies it
                        // again. A tap therefore applies the location up to twice, and every apply
                        // sets the flags and refreshes subscriptions.
                        Location currentLocation = helper.getLocation();
                        if (currentLocation != null) {
                            myLocation.setCenterPoint(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                            applyLocation(myLocation);
                        }
                    }
                });
            } else {
                // Other locations need no permission, so they are toggled and applied directly.
                locationSwitch.toggle();
                applyLocation(location);
            }
        }


    }

    /**
     * Reads appConfig.currentConditionsLocations on every call, so notifyDataSetChanged after a
     * config change is enough to refresh the list. Item ids are just positions.
     */
    private class LocationAdapter extends BaseAdapter {
        @Override public Object getItem(int position) {
            return getLocation(position);
        }

        @Override public int getCount() {
            return appConfig.currentConditionsLocations.size();
        }

        public ConditionsLocation getLocation(int position) {
            return appConfig.currentConditionsLocations.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when it is a LocationItemView and always rebinds it. This
            // is why onClick reads the location from the field at click time.
            LocationItemView locationItem = (convertView instanceof LocationItemView) ? ((LocationItemView) convertView)
                    : new LocationItemView(parent.getContext());

            locationItem.bind(getLocation(position));
            return locationItem;
        }
    }

}
