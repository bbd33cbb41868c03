/*
 * Global, mutable loop limits and refresh values, shared through static fields. The refresh values
 * start from the private defaults 100 and 600.
 */
package com.belronor.android.framework.map.settings.layers;

public class TimingConfig {
    private static long shortRefreshDefault = 100L;
    private static long longRefreshDefault = 600L;

    public static int cellLoopLimit = 5;
    public static int wifiLoopLimit = 12;

    public static long shortRefreshMs = shortRefreshDefault;
    public static long longRefreshMs = longRefreshDefault;

}
