/*
 * The imperial or metric choice that UnitSettings reports for distances.
 */
package com.belronor.android.framework.map.settings.units;

/**
 * Distance unit of the map's units.
 */
public enum DistanceUnit {
    MILES,
    KILOMETERS
}
