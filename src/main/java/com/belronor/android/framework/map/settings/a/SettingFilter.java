/*
 * A layer setting that tells whether a given key passes it.
 */
package com.belronor.android.framework.map.settings.a;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

public interface SettingFilter extends LayerSettingsBase {
    boolean matches(String key);
}
