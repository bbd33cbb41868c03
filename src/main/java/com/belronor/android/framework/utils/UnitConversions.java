/*
 * Conversions between distance units, each by a fixed factor.
 */
package com.belronor.android.framework.utils;

public final class UnitConversions {
    public static int kilometersToMeters(double kilometers) {
        // Rounds to the nearest metre and narrows to int; for example, 1.2345 km gives 1235.
        return (int) Math.round(kilometers * 1000.0);
    }

    public static double milesToKilometers(double miles) {
        return miles * 1.609344;
    }

    public static double nauticalMilesToKilometers(double nauticalMiles) {
        return nauticalMiles * 1.852;
    }
}
