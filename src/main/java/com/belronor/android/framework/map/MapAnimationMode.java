/*
 * Pairs each host-facing animation mode with the settings display mode it stands for, and maps
 * back the other way.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.layers.DisplayMode;

/**
 * How the raster layer is shown: its newest frame, or all its frames in a loop.
 */
public enum MapAnimationMode {
    STATIC(DisplayMode.STATIC),
    LOOPING(DisplayMode.LOOPING);

    private final DisplayMode displayMode;

    MapAnimationMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Any display mode other than LOOPING counts as STATIC.
     */
    public static MapAnimationMode create(DisplayMode displayMode) {
        // A null display mode gives STATIC; create(LOOPING.getDisplayMode()) returns LOOPING, so
        // the mapping round-trips.
        return DisplayMode.LOOPING == displayMode ? LOOPING : STATIC;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }
}
