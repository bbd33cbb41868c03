// Stand-in for the Verve ad SDK (not served): banner sizes.
package com.vervewireless.advert;

public enum AdSize {
    BANNER, TABLET_BANNER
}
