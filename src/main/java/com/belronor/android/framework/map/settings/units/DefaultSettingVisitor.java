/*
 * A SettingVisitor whose every visit method does nothing, so a subclass can override only the unit
 * kinds it handles.
 */
package com.belronor.android.framework.map.settings.units;

public class DefaultSettingVisitor implements SettingVisitor {
    @Override
    public void visit(DistanceUnit distanceUnit) {
    }

    @Override
    public void visit(PrecipitationUnit precipitationUnit) {
    }

    @Override
    public void visit(PressureUnit pressureUnit) {
    }

    @Override
    public void visit(SpeedUnit speedUnit) {
    }

    @Override
    public void visit(TemperatureUnit temperatureUnit) {
    }
}
