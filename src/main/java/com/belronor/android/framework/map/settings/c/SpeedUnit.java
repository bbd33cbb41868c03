package com.belronor.android.framework.map.settings.c;

/**
 * Wind speed unit. Not the sweep time unit of package e.
 */
public enum SpeedUnit {
    MPH,
    KPH
}
