// Stand-in for the Verve ad SDK (not served): banner load callbacks.
package com.vervewireless.advert;

public interface AdListener {
    void onAdLoaded(AdResponse adResponse);

    void onAdError(AdError adError);

    void onNoAdReturned(AdResponse adResponse);

    void onAdPageFinished();
}
