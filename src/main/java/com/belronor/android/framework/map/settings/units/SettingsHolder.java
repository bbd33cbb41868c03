package com.belronor.android.framework.map.settings.units;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * Read access to the current unit settings, plus registration of visitors.
 */
public interface SettingsHolder extends LayerSettingsBase {

    SettingsEntry getEntry();

    SettingsOption getOption();

    SpeedUnit getSpeedUnit();

    TemperatureUnit getTemperatureUnit();

    PressureUnit getPressureUnit();

    void addVisitor(SettingVisitor visitor);

    void removeVisitor(SettingVisitor visitor);
}
