package com.belronor.android.framework.map.settings.units;

/**
 * Each new overload here must also be added to DefaultSettingVisitor.
 */
public interface SettingVisitor {
    void visit(SettingsEntry entry);

    void visit(SettingsOption option);

    void visit(PressureUnit pressureUnit);

    void visit(SpeedUnit speedUnit);

    void visit(TemperatureUnit temperatureUnit);
}
