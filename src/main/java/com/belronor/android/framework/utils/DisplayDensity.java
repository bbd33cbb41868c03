/*
 * A static holder of a single density float; setDensity replaces the value, which is 0 until it is
 * first set.
 */
package com.belronor.android.framework.utils;

/**
 * The screen density, set once when the map is set up.
 */
public final class DisplayDensity {
    private static float density;

    public static void setDensity(float value) {
        density = value;
    }
}
