// Stand-in for the Verve ad SDK (not served): interstitial sizes.
package com.vervewireless.advert;

public enum FullscreenAdSize {
    PHONE, TABLET
}
