/*
 * Three time units: milliseconds, seconds and minutes.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * Time unit of a sweep arm's turn. Not the wind speed unit of package units.
 */
public enum SpeedUnit {
    MSECONDS,
    SECONDS,
    MINUTES
}
