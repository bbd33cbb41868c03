/*
 * Holds tracking identifiers and an API key parsed from the config JSON; AppConfig.hasTracking
 * only checks that this block exists.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class TrackingConfig {

    @SerializedName("googleTrackingId") public String googleTrackingId;
    @SerializedName("kruxConfigId") public String kruxConfigId;
    @SerializedName("facebookAppId") public String facebookAppId;
    @SerializedName("revealAPIKey") public String revealApiKey;
}
