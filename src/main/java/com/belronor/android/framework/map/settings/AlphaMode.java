/*
 * Names the units of a transparency number and converts that number to a 0 to 255 alpha for
 * drawing.
 */
package com.belronor.android.framework.map.settings;

import java.util.Locale;

/**
 * The units of a layer's transparency value. PERCENT: 0 opaque to 100 invisible.
 */
public enum AlphaMode {
    UNDEFINED,
    PERCENT;

    /**
     * Case-insensitive; null or an unknown name gives UNDEFINED.
     */
    public static AlphaMode fromName(String name) {
        if (name != null) {
            for (AlphaMode mode : values()) {
                // The name is trimmed and uppercased with Locale.US, so " percent " matches
                // PERCENT.
                if (mode.name().equals(name.trim().toUpperCase(Locale.US))) {
                    return mode;
                }
            }
        }
        return UNDEFINED;
    }

    /**
     * The value, given in mode, in this mode's units. Both modes count in percent, so the value
     * is kept.
     */
    public int combine(int value, AlphaMode mode) {
        return value;
    }

    /**
     * The drawable alpha (0 to 255) for a value in this mode; UNDEFINED leaves it opaque.
     */
    public int toAlpha(int value) {
        if (this == PERCENT) {
            // The value is clamped first, so 150 acts as 100; a value of 20 gives round(255 * 80 /
            // 100) = 204.
            int percent = Math.max(0, Math.min(100, value));
            return Math.round(255 * (100 - percent) / 100f);
        }
        return 255;
    }
}
