/*
 * Hosts a WeatherFragment under the app's weather ad settings and brand background, and opens
 * WeatherSettingsActivity from its menu. When settings return OK, the fragment is either reloaded
 * or refreshed, depending on the reload extra. The exception is the first such result after the
 * activity was recreated from saved state, which skipReload swallows. Other activity and
 * permission results go to LocationHelper first.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.WeatherFragment;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.conditions.ConditionsConfig;
import com.sydania.news.R;

public final class WeatherActivity extends BaseActivity {
    private WeatherFragment weatherFragment;
    /**
     * True only from a recreation from saved state until the next OK result from settings.
     */
    private boolean skipReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConditionsConfig weatherConfig = AppConfigManager.getInstance().getConfig().weather;
        // With no weather config, no ad suppression or target is set here.
        if (weatherConfig != null) {
            setAdsSuppressed(!weatherConfig.showAds);
            setAdTarget(weatherConfig.getAdTarget());
        }

        setContentView(R.layout.frn_activity_weather);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.frn_layout_root);
        BrandCustomization brand = AppConfigManager.getInstance().getConfig().brandCustomization;
        if (brand != null) {
            rootLayout.setBackgroundColor(brand.primaryBackgroundColorValue);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        ImageView logoView = (ImageView) findViewById(R.id.frn_image_logo);
        setSupportActionBar(toolbar);
            setClientLogo(logoView);
            configureActionBar();

        // Only a fresh start adds the fragment; on recreation the fragment manager restores it and
        // it is found again by the same tag, so both branches must use the same tag.
        if (savedInstanceState == null) {
            weatherFragment = new WeatherFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frn_layout_container, weatherFragment, WeatherFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            skipReload = false;
        } else {
            weatherFragment = (WeatherFragment) getSupportFragmentManager().findFragmentByTag(WeatherFragment.class.getSimpleName());
            skipReload = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frn_activity_weather, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        if (item.getItemId() == R.id.frn_menu_settings) {
            // Request code 1 is what onActivityResult checks to recognise the settings screen.
            startActivityForResult(new Intent(this, WeatherSettingsActivity.class), 1);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (! skipReload) {
                // An OK result must carry data; a reload extra of true calls reload(), and
                // anything else calls refresh().
                boolean reloadLocation = data.getBooleanExtra("reload", false);
                if (reloadLocation) {
                    weatherFragment.reload();
                } else {
                    weatherFragment.refresh();
                }
            }
            // Cleared after the first settings result either way, so later results act normally.
            skipReload = false;
        } else if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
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
}
