/*
 * Adapts a Google publisher ad view to BannerAd for the dfp and verve-dfp-mediation network types.
 * The constructor fixes one ad size and, when a partner id is given, prepares mediation extras;
 * configure sets the unit and a listener that attaches the view on load and reports opens and
 * exits. Each load builds a new request that adds optional segment, Reveal and mediation extras
 * plus the location, then asks the view for an ad.
 */
package com.sydania.news.ads.banner.adapters;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sydania.news.ads.KruxTracker;
import com.sydania.news.ads.banner.BannerAd;
import com.sydania.news.ads.banner.BannerAdFactory;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.location.LocationHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.stepleaderdigital.reveal.Reveal;
import com.vervewireless.advert.mediation.DFPExtras;
import com.vervewireless.advert.mediation.VerveCustomEventBanner;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DfpBanner extends BannerAd {
    private final PublisherAdView publisherView;
    /**
     * Stays null for the three-argument constructor or an empty partner id, which keeps mediation
     * extras out of every request.
     */
    private DFPExtras partnerExtras;

    public DfpBanner(Context context, String adUnit, AdSize size) {
        this(context, adUnit, size, null);
    }

    public DfpBanner(Context context, String adUnit, AdSize size, String partnerId) {
        publisherView = new PublisherAdView(context);
        publisherView.setAdSizes(size);
        if (!TextUtils.isEmpty(partnerId)) {
            partnerExtras = new DFPExtras();
            partnerExtras.setPartnerKeyword(partnerId);
        }
        configure(adUnit);
    }

    private void configure(String adUnit) {
        publisherView.setAdUnitId(adUnit);
        publisherView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // attachView needs the container set by attachTo and adds the view only once.
                attachView();
                AnalyticsTracker.trackScreenAppear("advertisement");
            }

            @Override
            public void onAdOpened() {
                AnalyticsTracker.trackViewAd("banner", "dfp", publisherView.getAdUnitId());
            }

            @Override public void onAdLeftApplication() {
                // Track as a click
                AnalyticsTracker.trackSelectAd(BannerAdFactory.getAdTarget(), "banner", "tap");
            }
        });
    }

    @Override
    protected View getView() {
        return publisherView;
    }

    @Override
    public void load() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        String kruxSegment = KruxTracker.getSegments();
        if (!TextUtils.isEmpty(kruxSegment)) {
            Bundle kruxExtras = new Bundle();
            kruxExtras.putString("kruxSegments", kruxSegment);
            // Segments travel as one string under the key kruxSegments, wrapped as AdMob network
            // extras.
            AdMobExtras extras = new AdMobExtras(kruxExtras);
            builder.addNetworkExtras(extras);
        }
        // When Reveal.a().d() is non-empty, the list from Reveal.a().c() is joined with commas, so
        // ["a","b"] becomes "a,b", and is sent under the key reveal.
        if (!TextUtils.isEmpty(Reveal.a().d())) {
            List<String> targets = Reveal.a().c();
            Bundle extras = new Bundle();
            extras.putString("reveal", StringUtils.join(targets, ","));
            AdMobExtras extrasMedia = new AdMobExtras(extras);
            builder.addNetworkExtras(extrasMedia);
        }
        // The location from LocationHelper is set first; if setLocation gave the banner its own
        // location, the second setLocation below is applied later on the same builder.
        Location location = LocationHelper.getInstance().getLocation();
        if (location != null) {
            builder.setLocation(location);
        }
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (partnerExtras != null) {
            // Mediation extras are registered for the VerveCustomEventBanner class and carry the
            // partner keyword given to the constructor.
            builder.addCustomEventExtrasBundle(VerveCustomEventBanner.class, partnerExtras.toBundle());
        }
        if (this.location != null) {
            builder.setLocation(this.location);
        }
        publisherView.loadAd(builder.build());
    }

    @Override
    public void pause() {
        publisherView.pause();
    }

    @Override
    public void resume() {
        publisherView.resume();
    }

    @Override
    public void destroy() {
        publisherView.destroy();
    }
}
