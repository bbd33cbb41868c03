/*
 * A LayerSettingsBase, so it is obtained by its interface class in the same way as the other
 * settings.
 */
package com.belronor.android.framework.map.settings.appinfo;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * The device id and app version that go with the map's requests.
 */
public interface AppInfoProvider extends LayerSettingsBase {
    String getDeviceId();

    String getAppVersion();
}
