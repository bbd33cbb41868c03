/*
 * The Fahrenheit or Celsius choice that UnitSettings.getTemperatureUnit reports.
 */
package com.belronor.android.framework.map.settings.units;

public enum TemperatureUnit {
    F,
    C
}
