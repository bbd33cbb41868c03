/*
 * Builds settings from parsed string fields, picking the concrete kind from which optional field
 * is filled in.
 */
package com.belronor.android.framework.map.settings.a;

import android.text.TextUtils;

import java.util.List;

public final class SettingFactory {
    public static Setting createSetting(String name, String state, String key, String extra,
                                        String text) {
        // The state string is converted once and passed to whichever kind is built.
        SettingState settingState = SettingState.fromString(state);
        // An extra value wins over text: with extra "x" and text "y" an extra setting is built and
        // the text is dropped. A plain entry is built only when both are null or empty, which
        // TextUtils.isEmpty treats alike.
        return !TextUtils.isEmpty(extra) ? createExtraSetting(name, key, extra, settingState)
                : !TextUtils.isEmpty(text) ? createTextSetting(name, key, text, settingState)
                : new SettingEntry(name, key, settingState);
    }

    public static Setting createCompositeSetting(String name, String key, List<Setting> settings) {
        // The composite's state is fixed by CompositeSettingImpl, not taken from input.
        return new CompositeSettingImpl(name, key, settings);
    }

    private static ExtraSettingImpl createExtraSetting(String name, String key, String extra,
                                                       SettingState state) {
        return new ExtraSettingImpl(name, key, extra, state);
    }

    private static TextSettingImpl createTextSetting(String name, String key, String text,
                                                     SettingState state) {
        return new TextSettingImpl(name, key, text, state);
    }
}
