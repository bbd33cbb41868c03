package com.belronor.android.framework.utils;

/**
 * The screen density, set once when the map is set up.
 */
public final class DisplayDensity {
    private static float density = 1.0f;

    private DisplayDensity() {
    }

    public static void setDensity(float value) {
        density = value;
    }

    public static float getDensity() {
        return density;
    }
}
