/*
 * Adapts an AdMob AdView to BannerAd: the view is created and configured once in the constructor,
 * and each load sends a fresh request carrying the location set on the base class. When an ad
 * arrives, the listener attaches the view to the container and records a screen event; opening the
 * ad and leaving the app are reported as view and tap events.
 */
package com.sydania.news.ads.banner.adapters;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.ads.banner.BannerAd;
import com.sydania.news.ads.banner.BannerAdFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends BannerAd {
    private final AdView adView;
    private final Context context;

    public AdMobBanner(String adUnit, Context context) {
        super();

        this.context = context;

        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnit);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Relies on attachTo having set the container; attachView does not add the view
                // again on later loads, because by then it has a parent.
                attachView();
                AnalyticsTracker.trackScreenAppear("advertisement");
            }

            @Override
            public void onAdOpened() {
                AnalyticsTracker.trackViewAd("banner", "ad_mob", adView.getAdUnitId());
            }

            @Override public void onAdLeftApplication() {
                // Track as a click
                AnalyticsTracker.trackSelectAd(BannerAdFactory.getAdTarget(), "banner", "tap");
            }
        });
    }

    @Override
    protected View getView() {
        return adView;
    }

    @Override
    public void load() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // location is the field filled through setLocation, which the factory sets once at
        // creation; when it is null the request carries no location.
        if (location != null) {
            builder.setLocation(location);
        }
        adView.loadAd(builder.build());
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void destroy() {
        adView.destroy();
    }
}
