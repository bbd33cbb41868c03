package com.belronor.android.framework.map.settings.c;

/**
 * Wind speed unit. Not the sweep time unit of package layers.
 */
public enum SpeedUnit {
    MPH,
    KPH
}
