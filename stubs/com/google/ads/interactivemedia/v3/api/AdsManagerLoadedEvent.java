// Stand-in for the IMA SDK (not served): the event that hands over loaded ads.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
