/*
 * Shows a radar map for a location passed in the launching intent, with ad settings taken from the
 * map config that comes with it. onCreate reads both extras and finds the map fragment.
 * onPostCreate then picks the map center: a fixed location is shown at once, while a "my location"
 * entry waits for a device fix and falls back to the app's default location when no fix is
 * available. The location helper is connected in onStart and disconnected in onStop, and
 * permission and activity results go to it before the base activity sees them.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.ads.banner.BannerAdFactory;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.google.android.gms.maps.model.LatLng;

/**
 * An activity which displays a radar map.
 */
public final class RadarMapActivity extends BaseActivity {
    /**
     * Both values come from parcelable extras in onCreate and are used without null checks, so
     * every launch needs both extras under the keys newIntent writes.
     */
    private MapConfig mapConfig;
    private ConditionsLocation conditionsLocation;
    private MapFragment mapFragment;
    private AppConfig appSettings;

    /**
     * Creates an intent that will start a {@link RadarMapActivity radar map activity}.
     *
     * @param context  the context for the intent
     * @param config   the MapConfig to configure the map
     * @param location the location to show on the map
     * @return a new intent
     */
    public static Intent newIntent(Context context, MapConfig config, ConditionsLocation location) {
        // The "config" and "location" keys must match the ones read back in onCreate, or both
        // fields end up null.
        return new Intent(context, RadarMapActivity.class)
                .putExtra("config", config)
                .putExtra("location", location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = AppConfigManager.getInstance().getConfig();

        Intent intent = getIntent();
        conditionsLocation = intent.getParcelableExtra("location");
        mapConfig = intent.getParcelableExtra("config");

        // Set ads
        setAdsSuppressed(!mapConfig.showAds);
        setAdTarget(mapConfig.getAdTarget());

        // Inflate the layout for this activity
        setContentView(R.layout.frn_activity_radar_map);

        //Assign views
        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        ImageView logo = (ImageView) findViewById(R.id.frn_image_logo);

        //Configure views
        setSupportActionBar(toolbar);
        setClientLogo(logo);
        configureActionBar();

        // The fragment is declared in the layout, so it exists once setContentView has run and is
        // only looked up here.
        mapFragment = (MapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frn_fragment_map);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This runs after onCreate has set mapFragment, so showRadar can reach it. For a "my
        // location" entry the helper is connected here as well as in onStart before the request is
        // made.
        if (conditionsLocation.isMyLocation()) {
            LocationHelper.getInstance().connect(this);
            LocationHelper.getInstance().requestLocation(new LocationHelper.LocationResultListener() {
                @Override
                public void onLocationReady() {
                    Location location = LocationHelper.getInstance().getLocation();
                    // A null location means no fix was obtained, so the radar centers on the
                    // configured default location. Otherwise the my-location entry itself gets the
                    // fix as its new center point before it is shown.
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        conditionsLocation.setCenterPoint(latLng);
                        showRadar(conditionsLocation);
                    } else {
                        showRadar(appSettings.getDefaultLocation());
                    }
                }

            });
        } else {
            showRadar(conditionsLocation);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAppear("map_radar");
        BannerAdFactory.setAdTarget("map_radar");

        // This is paired with the disconnect in onStop, so the helper is connected to this
        // activity only while it is started.
        LocationHelper.getInstance().connect(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.trackScreenDisappear("map_radar");

        LocationHelper.getInstance().disconnect(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The helper returns true when it consumed the result, and only results it did not handle
        // reach the base class.
        if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are routed the same way as in onActivityResult: the helper first,
        // then the base class if unhandled.
        if (!LocationHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    private void showRadar(ConditionsLocation location) {
        // Every radar display goes through here with the map config from the intent, whichever
        // location was chosen.
        mapFragment.showRadar(mapConfig, location, false);
    }
}
