/*
 * Answers every unit query with a fixed constant: miles, inches of precipitation and pressure, mph
 * and Fahrenheit. Nothing is read from preferences or XML, and the visitor methods keep no
 * registrations.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.units.PressureUnit;
import com.belronor.android.framework.map.settings.units.SettingVisitor;
import com.belronor.android.framework.map.settings.units.DistanceUnit;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.map.settings.units.PrecipitationUnit;
import com.belronor.android.framework.map.settings.units.SpeedUnit;
import com.belronor.android.framework.map.settings.units.TemperatureUnit;

/**
 * The map's units: US units, since nothing chooses others.
 */
class MapConfigSettings extends MapSettingsBase implements UnitSettings {

	MapConfigSettings(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	@Override
	public DistanceUnit getDistanceUnit() {
		return DistanceUnit.MILES;
	}

	@Override
	public PrecipitationUnit getPrecipitationUnit() {
		return PrecipitationUnit.INCHES;
	}

	@Override
	public SpeedUnit getSpeedUnit() {
		return SpeedUnit.MPH;
	}

	@Override
	public TemperatureUnit getTemperatureUnit() {
		return TemperatureUnit.F;
	}

	@Override
	public PressureUnit getPressureUnit() {
		return PressureUnit.INCHES;
	}

	/**
	 * The units never change, so a visitor is never told anything.
	 */
	@Override
	public void addVisitor(SettingVisitor visitor) {
	}

	@Override
	public void removeVisitor(SettingVisitor visitor) {
	}

	@Override
	public XmlListener createListener() {
		// No config element sets units, so no listener is needed.
		return null;
	}
}
