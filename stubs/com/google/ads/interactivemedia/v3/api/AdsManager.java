// Stand-in for the IMA SDK (not served): the manager of loaded ads (never loaded here).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void init();

    void start();

    void destroy();

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);
}
