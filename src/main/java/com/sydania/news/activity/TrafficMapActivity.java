/*
 * Shows a traffic map for the configured location in a MapFragment declared in the layout.
 * onCreate reads the traffic map config and applies its ad settings. onPostCreate then chooses the
 * location: when the selected location asks for the user's position, LocationHelper resolves it,
 * and the default location is used when no fix arrives. LocationHelper is connected on start,
 * disconnected on stop, and gets first claim on activity and permission results.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.ads.banner.BannerAdFactory;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.R;

public final class TrafficMapActivity extends BaseActivity {
    private AppConfig config;
    private MapConfig mapConfig;
    private MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppConfigManager.getInstance().getConfig();
        // The app config must define trafficMap for this screen; its map config supplies both the
        // ad settings and later the map display.
        mapConfig = config.trafficMap.getMapConfig();

        setAdsSuppressed(! mapConfig.showAds);
        setAdTarget(mapConfig.getAdTarget());

        setContentView(R.layout.frn_activity_traffic_map);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        ImageView logoView = (ImageView) findViewById(R.id.frn_image_logo);
        setSupportActionBar(toolbar);
            setClientLogo(logoView);
            configureActionBar();
        // Declared in the inflated layout, so it is available once setContentView returns.
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.frn_fragment_map);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so LocationHelper has already been connected once when
        // the request is made here.
        final ConditionsLocation conditionsLocation = config.getSelectedLocation();
        if (conditionsLocation.isMyLocation()) {
            LocationHelper.getInstance().connect(this);
            LocationHelper.getInstance().requestLocation(new LocationHelper.LocationResultListener() {
                @Override
                public void onLocationReady() {
                    Location location = LocationHelper.getInstance().getLocation();
                    if (location != null) {
                        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                        // Writes the fix onto the selected location object itself before showing
                        // it.
                        conditionsLocation.setCenterPoint(point);
                        showTraffic(conditionsLocation);
                    } else {
                        // With no fix available, the configured default location is shown instead.
                        showTraffic(config.getDefaultLocation());
                    }
                }
            });
        } else {
            showTraffic(conditionsLocation);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAppear("map_traffic");
        // Sets a fixed banner target name for this screen, alongside the map config's target set
        // in onCreate.
        BannerAdFactory.setAdTarget("map_traffic");
        LocationHelper.getInstance().connect(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.trackScreenDisappear("map_traffic");
        LocationHelper.getInstance().disconnect(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LocationHelper returns true when it consumed the result; only other results reach
        // BaseActivity.
        if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!LocationHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    private void showTraffic(ConditionsLocation conditionsLocation) {
        mapFragment.showTraffic(mapConfig, conditionsLocation);
    }
}
