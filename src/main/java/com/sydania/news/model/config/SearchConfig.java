/*
 * Search settings from the config JSON, defaulting to ads shown and 50 results. getAdTarget
 * exposes only the first ad target, or null when the list is null or empty.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class SearchConfig {

    @SerializedName("adTargets") private List<Advertising.AdTarget> adTargets;
    @SerializedName("showAds") public boolean showAds = true;
    @SerializedName("resultCount") public int resultCount = 50;
    @SerializedName("baseUrl") public String baseUrl;
    @SerializedName("affiliateIds") public List<String> affiliateIds = new ArrayList<>();

    public Advertising.AdTarget getAdTarget() {
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }
}
