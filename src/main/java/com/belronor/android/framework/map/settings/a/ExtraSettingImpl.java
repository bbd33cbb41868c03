package com.belronor.android.framework.map.settings.a;

/**
 * A setting with an extra value. Equality is inherited from SettingEntry, so the extra plays no
 * part in it.
 */
class ExtraSettingImpl extends SettingEntry {
    private final String extra;

    ExtraSettingImpl(String name, String key, String extra, SettingState state) {
        super(name, key, state);

        this.extra = extra;
    }
}
