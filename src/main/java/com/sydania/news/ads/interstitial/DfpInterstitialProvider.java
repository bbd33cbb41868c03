/*
 * Wraps a Google publisher interstitial behind InterstitialAdProvider. initialize must run first:
 * it creates the interstitial, derives the ad unit from the first network and the first ad target,
 * records the network type, and forwards the interstitial's callbacks to the given listener. load
 * then sends one request at a time, adding the partner keyword when the type is
 * verve-dfp-mediation; show and isReady act on the loaded ad.
 */
package com.sydania.news.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.vervewireless.advert.mediation.DFPExtras;
import com.vervewireless.advert.mediation.VerveCustomEventInterstitial;

import org.apache.commons.lang3.StringUtils;

public final class DfpInterstitialProvider implements InterstitialAdProvider {
    private PublisherInterstitialAd interstitial;
    private Context context;
    private String mediationType;
    private Advertising config;

    @Override
    public void initialize(final Context context, final AdProviderListener listener, Advertising config) {
        this.context = context;
        interstitial = new PublisherInterstitialAd(this.context);

        Advertising.AdTarget adTarget = config.getFirstAdTarget();
        String target = adTarget != null ? adTarget.target : "";
        Advertising.AdNetwork network = config.getFirstNetwork();
        // Without a network no ad unit is set and mediationType stays null, so load builds the
        // plain request.
        if (network != null) {
            String adUnitId = config.getFirstNetwork().adNetworkKey;
            adUnitId =
                    !TextUtils.isEmpty(target) ? adUnitId.replace("{AD_TARGET}", target) : adUnitId.replace("/{AD_TARGET}", "");
            interstitial.setAdUnitId(adUnitId);

            mediationType = network.type;
        }

        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                listener.onClosed();
            }

            // The error code is dropped; every load failure reaches the listener as onFailed.
            public void onAdFailedToLoad(int errorCode) {
                listener.onFailed();
            }

            public void onAdLeftApplication() {
                listener.onLeftApplication();
            }

            public void onAdLoaded() {
                listener.onLoaded();
            }
        });
        this.config = config;
    }

    public void load(Activity activity) {
        // Calls made while an ad is loaded or still loading send nothing, so repeated load calls
        // leave at most one pending request.
        if (!interstitial.isLoaded() && !interstitial.isLoading()) {
            String deviceId =
                    Settings.Secure.getString(context.getContentResolver(),
                                              "android_id");
            PublisherAdRequest adRequest;
            if (StringUtils.equals(mediationType, "verve-dfp-mediation")) {
                DFPExtras dfpExtras = new DFPExtras();
                dfpExtras.setPartnerKeyword(config.getFirstNetwork().partnerKey);
                adRequest = new PublisherAdRequest.Builder().addTestDevice(deviceId).addCustomEventExtrasBundle(VerveCustomEventInterstitial.class, dfpExtras.toBundle()).build();
            } else {
                adRequest = new PublisherAdRequest.Builder().addTestDevice(deviceId).build();
            }
            interstitial.loadAd(adRequest);
        }
    }

    public void show() {
        interstitial.show();
    }

    public boolean isReady() {
        // The null check lets isReady be called before initialize, in which case it returns false.
        return interstitial != null && interstitial.isLoaded();
    }
}
