/*
 * Adapts a Verve AdView to BannerAd, using the keyword from the factory as the ad key and a size
 * chosen from the screen width. A click is reported both as a tap and as a view event. A loaded ad
 * attaches the view to the container, while errors and empty responses are ignored, leaving the
 * container as attachTo cleared it.
 */
package com.sydania.news.ads.banner.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.sydania.news.ads.banner.BannerAd;
import com.sydania.news.ads.banner.BannerAdFactory;
import com.sydania.news.analytics.AnalyticsTracker;
import com.vervewireless.advert.Ad;
import com.vervewireless.advert.AdClickedListener;
import com.vervewireless.advert.AdError;
import com.vervewireless.advert.AdListener;
import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.AdResponse;
import com.vervewireless.advert.AdSize;
import com.vervewireless.advert.AdView;
import com.vervewireless.advert.Category;

public class VerveBanner extends BannerAd {

    private final AdView adView;

    public VerveBanner(Context context, final String keyword, AdSize size) {
        super();

        adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdKeyword(keyword);
        adView.setAdClickedListener(new AdClickedListener() {
            @Override
            public boolean onAdClicked(Ad ad, Uri uri) {
                AnalyticsTracker.trackSelectAd(BannerAdFactory.getAdTarget(), "banner", "tap");
                AnalyticsTracker.trackViewAd("banner", "verve", keyword);
                // Returns false after the two tracking calls; the uri is not used here.
                return false;
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                // Same attach path as the other adapters: it needs the container from attachTo and
                // adds the view only once.
                attachView();
                AnalyticsTracker.trackScreenAppear("advertisement");
            }

            @Override
            public void onAdError(AdError adError) {
            }

            @Override
            public void onNoAdReturned(AdResponse adResponse) {
            }

            @Override
            public void onAdPageFinished() {
            }
        });
    }

    @Override
    protected View getView() {
        return adView;
    }

    @Override
    public void load() {
        AdRequest request = new AdRequest();
        // Every request is tagged with the news category and, when one was set, with the location
        // given through setLocation.
        request.setCategory(Category.NEWS_AND_INFORMATION);
        if (location != null) {
            request.setLocation(location);
        }
        adView.requestAd(request);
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

    }
}
