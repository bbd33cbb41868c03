package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.c.PressureUnit;
import com.belronor.android.framework.map.settings.c.SettingVisitor;
import com.belronor.android.framework.map.settings.c.SettingsEntry;
import com.belronor.android.framework.map.settings.c.SettingsHolder;
import com.belronor.android.framework.map.settings.c.SettingsOption;
import com.belronor.android.framework.map.settings.c.SpeedUnit;
import com.belronor.android.framework.map.settings.c.TemperatureUnit;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The map's units, as kept in preferences; US units until something else is stored.
 */
class MapConfigSettings extends MapSettingsBase implements SettingsHolder {
	private final Set<SettingVisitor> visitors = new LinkedHashSet<>();

	MapConfigSettings(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	private <E extends Enum<E>> E read(String key, Class<E> type, E defaultValue) {
		String name = preferences.getString(key, null);
		try {
			return name == null ? defaultValue : Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	@Override
	public SettingsEntry getEntry() {
		return read("unit_distance", SettingsEntry.class, SettingsEntry.MILES);
	}

	@Override
	public SettingsOption getOption() {
		return read("unit_precipitation", SettingsOption.class, SettingsOption.INCHES);
	}

	@Override
	public SpeedUnit getSpeedUnit() {
		return read("unit_speed", SpeedUnit.class, SpeedUnit.MPH);
	}

	@Override
	public TemperatureUnit getTemperatureUnit() {
		return read("unit_temperature", TemperatureUnit.class, TemperatureUnit.F);
	}

	@Override
	public PressureUnit getPressureUnit() {
		return PressureUnit.fromString(preferences.getString("unit_pressure", null));
	}

	/**
	 * A new visitor visits the current units at once.
	 */
	@Override
	public void addVisitor(SettingVisitor visitor) {
		synchronized (visitors) {
			if (visitors.add(visitor)) {
				visitor.visit(getEntry());
				visitor.visit(getOption());
				visitor.visit(getPressureUnit());
				visitor.visit(getSpeedUnit());
				visitor.visit(getTemperatureUnit());
			}
		}
	}

	@Override
	public void removeVisitor(SettingVisitor visitor) {
		synchronized (visitors) {
			visitors.remove(visitor);
		}
	}

	@Override
	public XmlListener createListener() {
		return null;
	}
}
