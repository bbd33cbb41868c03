/*
 * The imperial or metric choice that UnitSettings reports for precipitation amounts.
 */
package com.belronor.android.framework.map.settings.units;

/**
 * Precipitation unit of the map's units.
 */
public enum PrecipitationUnit {
    INCHES,
    MILLIMETERS
}
