/*
 * Drives video ads through the IMA SDK around a FranklyVideoPlayer. requestAds sets the content
 * source and sends an ad request. The loader hands back an AdsManager, which this class registers
 * on and initializes; its events then pause content by releasing the player, resume content by
 * reloading it, and destroy the manager when the ads finish. Errors are turned into a
 * content-resume event so playback falls back to the content. The contentEnded flag, set by
 * completeContent and cleared by each request, decides whether a newly loaded ad starts or is
 * discarded.
 */
package com.sydania.news.ads.video;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.sydania.news.widget.FranklyVideoPlayer;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.Map;

public class ImaAdsController implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {
    private static final String logTag = ImaAdsController.class.getSimpleName();
    private ImaSdkFactory sdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private FranklyVideoPlayer player;
    private ViewGroup adContainer;
    private AdDisplayContainer displayContainer;
    /**
     * Records whether completeContent has been called since the last requestAds; only the LOADED
     * case reads it.
     */
    private boolean contentEnded = false;

    public ImaAdsController(Context context, FranklyVideoPlayer player, ViewGroup adUiContainer) {
        this.player = player;
        // Runs before any requestAds, which hands player.getVideoAdPlayer() to the display
        // container.
        this.player.initAdPlayers();
        adContainer = adUiContainer;

        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    @Override public void onAdError(AdErrorEvent event) {
        Log.i(logTag, "Ad Error: " + event.getError().getMessage());
        // A synthetic CONTENT_RESUME_REQUESTED with no ad and no data routes every loader or
        // manager error through onAdEvent, which reloads the content.
        onAdEvent(new AdEvent() {
            @Override public AdEvent.AdEventType getType() {
                return AdEventType.CONTENT_RESUME_REQUESTED;
            }

            @Override public Ad getAd() {
                return null;
            }

            @Override public Map<String, String> getAdData() {
                return null;
            }
        });
    }

    @Override public void onAdEvent(AdEvent event) {
        Log.i(logTag, "IMA Event: " + event.getType());
        switch (event.getType()) {
            case LOADED:
                // An ad that finishes loading after completeContent is destroyed instead of
                // started.
                if (!contentEnded) {
                    adsManager.start();
                } else {
                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                    }
                }
                break;
            case SKIPPED:
                // After reporting completion with true, this case also runs the
                // CONTENT_PAUSE_REQUESTED branch and releases the player.
                player.getOnContentCompleteListener().onComplete(true);
            case CONTENT_PAUSE_REQUESTED:
                player.releasePlayer();
                break;
            case CONTENT_RESUME_REQUESTED:
                // resume video
                player.reloadContent();
                break;
            case ALL_ADS_COMPLETED:
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                break;
            case TAPPED:
                player.togglePlayPause();
                break;
            default:
                break;
        }
    }

    @Override public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        // Starting the manager is left to the LOADED case of onAdEvent.
        adsManager.init();
    }

    public void requestAds(String adTagUrl, String videoUrl, String subtitleUrl) {
        player.setVideoSource(videoUrl, subtitleUrl, 0);

        displayContainer = sdkFactory.createAdDisplayContainer();
        displayContainer.setPlayer(player.getVideoAdPlayer());
        displayContainer.setAdContainer(adContainer);

        player.setLoadingVisible(true);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(displayContainer);
        request.setContentProgressProvider(player.getContentProgressProvider());

        adsLoader.requestAds(request);
        // The flag is reset after the request so that ads for this content can start.
        contentEnded = false;
    }

    public boolean completeContent() {
        boolean result = false;
        // Returns false only when there is no loader; otherwise it marks the content as ended,
        // tells the loader, and discards any current manager.
        if (adsLoader != null) {
            result = true;
            contentEnded = true;
            adsLoader.contentComplete();
            if (adsManager != null) {
                adsManager.destroy();
                adsManager = null;
            }
        }
        return result;
    }
}
