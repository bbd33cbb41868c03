// Stand-in for the IMA SDK (not served): an ad event, its types and its listener.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    Map<String, String> getAdData();

    enum AdEventType {
        ALL_ADS_COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOADED, SKIPPED, TAPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
