// Stand-in for Google Mobile Ads (Play services, not served at this version): banner sizes.
package com.google.android.gms.ads;

/**
 * These sizes hold no dimensions, unlike the library's.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LEADERBOARD = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
