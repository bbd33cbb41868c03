/*
 * Keeps the text from the factory in a field named extra; equality still rests only on the
 * inherited key.
 */
package com.belronor.android.framework.map.settings.a;

class TextSettingImpl extends SettingEntry implements TextSetting {
    private final String extra;

    TextSettingImpl(String name, String key, String extra, SettingState state) {
        super(name, key, state);

        this.extra = extra;
    }
}
