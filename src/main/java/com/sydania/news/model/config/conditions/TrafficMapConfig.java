/*
 * Gson wrapper whose "settings" key holds the traffic map's MapConfig. getMapConfig returns that
 * same object, or null when the key is missing.
 */
package com.sydania.news.model.config.conditions;

import com.google.gson.annotations.SerializedName;

/**
 * The traffic map entry of the app config; AppConfig forces its settings to the traffic mode.
 */
public final class TrafficMapConfig {
    @SerializedName("settings")
    public MapConfig settings;

    public MapConfig getMapConfig() {
        return settings;
    }
}
