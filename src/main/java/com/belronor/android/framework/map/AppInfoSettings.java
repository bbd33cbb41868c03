/*
 * Provides a device id and an app version string. The id is kept in shared preferences under a key
 * read from string resources and is generated on first request; the version string comes from the
 * package manager once and is then held in memory.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.appinfo.AppInfoProvider;
import com.belronor.android.framework.utils.DeviceUtils;
import com.belronor.android.framework.utils.GeoUtils;

public class AppInfoSettings extends MapSettingsBase implements AppInfoProvider {
	
	private final String deviceIdKey = context.getString(R.string.device_id);
	private String appVersionName;

	AppInfoSettings(Context context, SettingsProvider settingsProvider, SharedPreferences sharedPreferences) {
		super(context, settingsProvider, sharedPreferences);
	}

	/**
	 * Encodes DeviceUtils' unique id and saves it with apply(), which returns before the disk
	 * write finishes.
	 */
	public String generateDeviceId() {
		DeviceUtils.initialize(context, true);

		String deviceId = GeoUtils.encode(DeviceUtils.getUniqueId());
		
		preferences.edit().putString(deviceIdKey, deviceId).apply();
	
		return deviceId;
	}

	@Override
	public XmlListener createListener() {
		// Returns no listener; registerListener skips null, so this setting gets no parse
		// callbacks.
		return null;
	}
	
	@Override
	public String getDeviceId() {
		String deviceId = preferences.getString(deviceIdKey, null);
		
		// A null or empty stored id triggers generation, so an id is created once and reused
		// afterwards.
		return TextUtils.isEmpty(deviceId) ? generateDeviceId() : deviceId;
	}

	@Override
	public String getAppVersion() {
		if (TextUtils.isEmpty(appVersionName)) {
			try {
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String versionName = packageInfo.versionName;
				// Name and version are joined with no separator: package a.b at version 1.2 gives
				// a.b1.2. On lookup failure the field stays unset and the next call tries again.
				appVersionName = packageName + versionName;
			} catch (PackageManager.NameNotFoundException e) {
				DebugLog.error(tag, "getAppVersion :: cannot get the application version info", e);
			}
		}
		
		return appVersionName;
	}

}
