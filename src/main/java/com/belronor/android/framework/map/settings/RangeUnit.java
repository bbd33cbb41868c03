/*
 * Each unit stores its length in seconds; Range.getOrder checks for UNDEFINED before it
 * multiplies.
 */
package com.belronor.android.framework.map.settings;

/**
 * Unit of a {@link Range}.
 */
public enum RangeUnit {
    UNDEFINED(-1),
    SEC(1),
    MIN(60);

    private final int seconds;

    RangeUnit(int seconds) {
        this.seconds = seconds;
    }

    int getSeconds() {
        return seconds;
    }
}
