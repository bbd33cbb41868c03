package com.belronor.android.framework.map.settings.layers;

/**
 * Time unit of a sweep arm's turn. Not the wind speed unit of package c.
 */
public enum SpeedUnit {
    MSECONDS,
    SECONDS,
    MINUTES
}
