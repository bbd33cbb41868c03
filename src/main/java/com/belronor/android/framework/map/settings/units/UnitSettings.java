/*
 * A read-only view of the chosen units, with one getter for each measured quantity. SettingVisitor
 * objects are registered and unregistered here, so pair each addVisitor with a removeVisitor.
 */
package com.belronor.android.framework.map.settings.units;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * Read access to the current unit settings, plus registration of visitors.
 */
public interface UnitSettings extends LayerSettingsBase {

    DistanceUnit getDistanceUnit();

    PrecipitationUnit getPrecipitationUnit();

    SpeedUnit getSpeedUnit();

    TemperatureUnit getTemperatureUnit();

    PressureUnit getPressureUnit();

    void addVisitor(SettingVisitor visitor);

    void removeVisitor(SettingVisitor visitor);
}
