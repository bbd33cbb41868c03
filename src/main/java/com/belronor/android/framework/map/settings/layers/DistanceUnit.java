/*
 * Three length units for the sweep arm.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * Unit of a sweep arm length.
 */
public enum DistanceUnit {
    KILOMETERS,
    MILES,
    NAUTICAL_MILES
}
