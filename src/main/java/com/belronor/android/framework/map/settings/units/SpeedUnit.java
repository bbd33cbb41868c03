/*
 * The two-constant choice that UnitSettings.getSpeedUnit reports: MPH is imperial, KPH is metric.
 */
package com.belronor.android.framework.map.settings.units;

/**
 * Wind speed unit. Not the sweep time unit of package layers.
 */
public enum SpeedUnit {
    MPH,
    KPH
}
