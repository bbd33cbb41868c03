package com.belronor.android.framework.map.settings.account;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * Key of the account settings (map.AccountSettings).
 */
public interface AccountSettingsBase extends LayerSettingsBase {
}
