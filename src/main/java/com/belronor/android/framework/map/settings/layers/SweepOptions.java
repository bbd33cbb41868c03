/*
 * Grid options, in which NONE is both the only value and the fallback.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * The grid drawn over a sweeping radar layer.
 */
public enum SweepOptions {
    NONE;

    /**
     * Null or an unknown name gives NONE.
     */
    public static SweepOptions fromName(String name) {
        for (SweepOptions option : values()) {
            // An exact, case-sensitive match, unlike AlphaMode.fromName.
            if (option.name().equals(name)) {
                return option;
            }
        }
        return NONE;
    }
}
