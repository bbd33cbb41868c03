/*
 * One visit overload for each unit type: distance, precipitation, pressure, speed and temperature.
 */
package com.belronor.android.framework.map.settings.units;

public interface SettingVisitor {
    void visit(DistanceUnit distanceUnit);

    void visit(PrecipitationUnit precipitationUnit);

    void visit(PressureUnit pressureUnit);

    void visit(SpeedUnit speedUnit);

    void visit(TemperatureUnit temperatureUnit);
}
