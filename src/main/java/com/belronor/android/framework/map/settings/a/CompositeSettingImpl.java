/*
 * Holds a named, keyed setting together with a list of child settings, which the constructor
 * copies into its own list.
 */
package com.belronor.android.framework.map.settings.a;

import java.util.ArrayList;
import java.util.List;

class CompositeSettingImpl extends SettingEntry implements CompositeSetting {
    /**
     * Filled once by the constructor; later changes to the caller's list do not reach it.
     */
    private final List<Setting> settings = new ArrayList<>();

    private CompositeSettingImpl(String name, String key, SettingState state, List<Setting> settings) {
        super(name, key, state);

        this.settings.addAll(settings);
    }

    CompositeSettingImpl(String name, String key, List<Setting> settings) {
        // Every composite built this way starts in IAPCONFIRMATION, so isEnabled, which needs
        // ENABLED, reports false for it.
        this(name, key, SettingState.IAPCONFIRMATION, settings);
    }
}
