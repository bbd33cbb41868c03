/*
 * SettingEntry built from a config entry that carries an extra value; it passes on only the name,
 * key and state.
 */
package com.belronor.android.framework.map.settings.a;

/**
 * A setting that came with an extra value; nothing reads the extra, so it is not kept.
 */
class ExtraSettingImpl extends SettingEntry {

    ExtraSettingImpl(String name, String key, String extra, SettingState state) {
        super(name, key, state);
    }
}
