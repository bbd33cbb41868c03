/*
 * Provides shared behavior for the app's activities: it inflates an optional banner ad into a
 * layout stub when the content view is set, colors the toolbar and status bar from the brand
 * settings in the app config, and loads interstitial ads according to the mode a subclass returns.
 * The banner is paused, resumed and destroyed along with the activity, and a receiver shows a
 * no-network toast while the activity is started. Subclasses must call setAdsSuppressed and
 * setAdTarget before setContentView for them to affect the banner, and setSupportActionBar before
 * configureActionBar, which uses the stored toolbar.
 */
package com.sydania.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.ads.AdManager;
import com.sydania.news.ads.FacebookTracker;
import com.sydania.news.ads.banner.BannerAdFactory;
import com.sydania.news.ads.banner.BorderAdUnit;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.NetworkUtils;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.iam.InAppMessage;
import com.urbanairship.push.iam.b_2;
import com.urbanairship.push.iam.d_2;
import com.urbanairship.q;

import java.util.Map;

/**
 * Base for all activity classes
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returned by getInterstitialMode; NO_INTERSTITIAL skips loading, and
     * INTERSTITIAL_HAS_TAP_TRIGGER also reports a tap interaction on the next resume.
     */
    protected enum InterstitialMode {
        NO_INTERSTITIAL,
        INTERSTITIALS_SWIPE_ONLY,
        INTERSTITIAL_HAS_TAP_TRIGGER
    }

    /**
     * Kept in step with the action bar by setFullscreen so other code can read whether it is
     * hidden.
     */
    public boolean actionBarHidden = false;

    /**
     * Registered once in onCreate and unregistered in onDestroy; null means no receiver is
     * registered.
     */
    private ConnectivityReceiver connectivityReceiver = null;

    /**
     * Only read in setContentView, so changing it afterwards has no effect on the current banner.
     */
    private boolean adsSuppressed = false; // when true, banner ads will not show
    /**
     * Null unless ads aren't suppressed, the layout has the banner stub and the config has a
     * banner ad; applyBannerAd also resets it to null, so every use checks for null.
     */
    private BorderAdUnit bannerAd;
    private Advertising.AdTarget adTarget;
    protected AdManager adManager;
    /**
     * Set in onCreate only in tap-trigger mode and cleared by the next onResume, so at most one
     * tap interaction is reported per creation.
     */
    private boolean pendingInterstitial;

    private Toolbar toolbar;

    /**
     * Remembered so the logo is reapplied on resume and on configuration changes.
     */
    private ImageView clientLogo;

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be set first so findViewById can find the stub inside it.
        super.setContentView(layoutResID);

        if (!adsSuppressed) {
            // Layouts without this stub simply get no banner.
            ViewStub bannerStub = (ViewStub) findViewById(R.id.frn_banner_ad_stub);
            if (bannerStub != null) {
                AppConfig config = AppConfigManager.getInstance().getConfig();
                Advertising advertising = config.advertising;
                if (advertising != null && advertising.hasBannerAd()) {
                    bannerStub.setLayoutResource(R.layout.frn_view_banner_ad);
                    // Inflating replaces the stub with the banner layout, whose root view is cast
                    // to BorderAdUnit.
                    bannerAd = (BorderAdUnit) bannerStub.inflate();
                }
            }

            // The target must be set before applyBannerAd, which loads the ad.
            if (bannerAd != null) {
                bannerAd.setAdTarget(adTarget);
                bannerAd.setVisibility(View.VISIBLE);
                applyBannerAd();
            }
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
        // With no brand customization the toolbar keeps the colors from its layout.
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getConfig().brandCustomization;
        if (brandCustomization != null) {
            Integer bgColor = brandCustomization.primaryBackgroundColorValue;
            toolbar.setBackgroundColor(bgColor);
            toolbar.setTitleTextColor(brandCustomization.primaryForegroundColorValue);

            if (DeviceInfo.isLollipopOrLater()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar gets a darker version of the toolbar background, computed by
                // ColorUtils with factor 0.8.
                window.setStatusBarColor(ColorUtils.darkenColor(bgColor, 0.8f));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // connectivity receiver
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // interstitial ads
        InterstitialMode interstitialMode = getInterstitialMode();
        if (interstitialMode != InterstitialMode.NO_INTERSTITIAL) {
            AppConfig config = AppConfigManager.getInstance().getConfig();
            Advertising advertising = config.advertising;
            if (advertising !=  null && advertising.hasInterstitialAd()) {
                // Interstitial loading starts here, so it only happens once per creation and only
                // when the config has an interstitial ad.
                adManager = AdManager.getInstance(getBaseContext(), advertising);
                adManager.loadInterstitial(this);
                if (interstitialMode == InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER) {
                    pendingInterstitial = true;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The screen name is passed to trackScreen, which sets it as the banner ad target; other
        // activities set nothing here.
        if (this instanceof StoryActivity) {
            trackScreen("story");
        } else if (this instanceof WeatherActivity) {
            trackScreen("weather");
        } else if (this instanceof StoryActivity) {
            trackScreen("story");
        }

        // Read by ConnectivityReceiver so the no-network toast appears only between onStart and
        // onStop.
        started = true;

        // onStop detaches the listener under the same condition, so attach and detach stay paired
        // while the condition holds.
        if (isUrbanAirshipEnabled() && q.j()) {
            // setup the In-App-Message listener
            q.a().s().a(inAppListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The logo drawable is reapplied on every resume.
        if (clientLogo != null) {
            setClientLogo(clientLogo);
        }

        if (bannerAd != null) {
            bannerAd.resume();
        }

        InterstitialMode interstitialMode = getInterstitialMode();
        if (interstitialMode != InterstitialMode.NO_INTERSTITIAL) {
            // adManager is non-null here because pendingInterstitial is only set right after
            // adManager is assigned in onCreate.
            if (pendingInterstitial) {
                adManager.trackInteraction(this, AdManager.TAP);
                pendingInterstitial = false;
            }
        }

        // Activation here pairs with deactivation in onPause.
        FacebookTracker.getInstance().activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerAd != null) {
            bannerAd.pause();
        }

        FacebookTracker.getInstance().deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared before the listener is detached so the receiver stops showing toasts right away.
        started = false;
        if (isUrbanAirshipEnabled() && q.j()) {
            // remove the InAppMessage listener
            q.a().s().b(inAppListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            // Nulled so the receiver is never unregistered twice.
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home/up button behaves exactly like the back button.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs when the activity handles a configuration change itself instead of being recreated,
        // so logo and banner orientation are refreshed here.
        if (clientLogo != null) {
            setClientLogo(clientLogo);
        }

        if (bannerAd != null) {
            // The orientation is read after super has applied the new configuration.
            bannerAd.setOrientation(getResources().getConfiguration().orientation);
        }
    }

    /**
     * Must be called before setContentView to keep the banner from being inflated.
     */
    protected void setAdsSuppressed(boolean adsSuppressed) {
        this.adsSuppressed = adsSuppressed;
    }

    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.NO_INTERSTITIAL;
    }

    /**
     * Requires setSupportActionBar to have run first; the navigation and overflow icons are tinted
     * with the brand foreground color using MULTIPLY.
     */
    protected void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getConfig().brandCustomization;
        if (brandCustomization != null) {
            int fgColor = brandCustomization.primaryForegroundColorValue;
            toolbar.getNavigationIcon().setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY);
            toolbar.getOverflowIcon().setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    protected void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Replaces the title with the client logo and stores the view so onResume and
     * onConfigurationChanged can reapply it.
     */
    protected void setClientLogo(ImageView clientLogo) {
        ActionBar actionBar = getSupportActionBar();
        clientLogo.setImageDrawable(getResources().getDrawable(R.drawable.client_logo));
        actionBar.setDisplayShowTitleEnabled(false);
        this.clientLogo = clientLogo;
    }

    /**
     * The current adTarget is reapplied before loading, so a target set after setContentView takes
     * effect here.
     */
    protected void loadBanner() {
        if (bannerAd != null) {
            bannerAd.setAdTarget(adTarget);
            bannerAd.load();
        }
    }

    /**
     * Showing resumes the ad before making it visible; hiding pauses it before setting GONE.
     */
    protected void setBannerVisible(boolean visible) {
        if (bannerAd != null) {
            if (visible) {
                bannerAd.resume();
                bannerAd.setVisibility(View.VISIBLE);
            } else {
                bannerAd.pause();
                bannerAd.setVisibility(View.GONE);
            }
        }
    }

    protected void setAdTarget(Advertising.AdTarget target) {
        this.adTarget = target;
    }

    /**
     * Only forwards the screen name to BannerAdFactory as the ad target.
     */
    protected void trackScreen(String screenName) {
        BannerAdFactory.setAdTarget(screenName);
    }

    /**
     * True between onStart and onStop.
     */
    private boolean started;

    /**
     * Configures ad behavior and current orientation from the advertising config and loads the
     * banner; if the config has no advertising, the banner reference is dropped so later lifecycle
     * calls skip it.
     */
    private void applyBannerAd() {
        AppConfig config = AppConfigManager.getInstance().getConfig();
        Advertising advertising = config.advertising;
        if (advertising != null) {
            bannerAd.setAdBehavior(advertising);
            bannerAd.setOrientation(getResources().getConfiguration().orientation);
            bannerAd.load();
        } else {
            bannerAd = null;
        }
    }

    /**
     * In-app-message callbacks passed in onStart and onStop; the second callback registers the
     * provider actions and watches the displayed message.
     */
    private d_2.a_2 inAppListener = new d_2.a_2() {
        @Override
        public void a(InAppMessage inAppMessage) {
            q.a().s().a(BaseActivity.this);
        }

        @Override
        public void a(final b_2 displayer, final InAppMessage inAppMessage) {
            // Actions are registered before the message is shown so they are available to it.
            UrbanAirshipProvider.registerActions();
            // listen to the displayed message
            displayer.a(new b_2.a_2() {
                @Override
                public void a(b_2 displayer) {

                }

                @Override
                public void b(b_2 displayer) {

                }

                @Override
                public void c(b_2 displayer) {
                    // restore the actions after a delay unless the message holds a "^p" action
                    Map<String, ActionValue> actions = inAppMessage.f();
                    // A null action map, or one containing this key, leaves the actions
                    // registered.
                    if (actions != null && !actions.containsKey("^p")) {
                        // The Handler uses the looper of the calling thread, so the runnable runs
                        // on that same thread.
                        Handler handler = new Handler();

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                UrbanAirshipProvider.unregisterActions();
                            }
                        };
                        // The delay is 2000 milliseconds, two seconds after this callback fires.
                        handler.postDelayed(runnable , 2000);
                    }
                }
            });
        }
    };

    /**
     * True only if the config exists and enables Urban Airship push, and the active push provider
     * has id "urbanAirship" and is ready; any missing piece gives false.
     */
    protected boolean isUrbanAirshipEnabled() {
        boolean result = false;
        AppConfig config = AppConfigManager.getInstance().getConfig();
        if (config != null && config.isUrbanAirshipPush()) {
            PushManager manager = PushManager.getInstance(this);
            PushProvider provider = manager.getActiveProvider();
            if (provider != null && provider.getProviderId().equals("urbanAirship") && provider.isReady()) {
                result = true;
            }
        }
        return result;
    }

    public View getBannerView() {
        // Null when no banner was inflated or it was dropped by applyBannerAd.
        return bannerAd;
    }

    /**
     * Entering fullscreen hides the action bar and sets the banner GONE; leaving shows both, even
     * if setBannerVisible had hidden the banner.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            actionBarHidden = true;
            getSupportActionBar().hide();
        } else {
            actionBarHidden = false;
            getSupportActionBar().show();
        }
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        View bannerView = getBannerView();
        if (bannerView != null) {
            bannerView.setVisibility(visibility);
        }
    }

    /**
     * Only a change to no network while started produces a toast; regaining the network is silent.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (started && !NetworkUtils.isNetworkAvailable()) {
                // The application context is used so the toast does not hold this activity.
                Toast.makeText(App.getAppContext(), R.string.frn_no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
