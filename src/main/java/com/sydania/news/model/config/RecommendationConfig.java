/*
 * Content recommendation settings. Gson supplies the default provider name and the providers,
 * while the enabled flag starts false and is switched through setEnabled.
 * AppConfig.hasRecommendation requires both an active provider and the flag.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendationConfig {

    @SerializedName("defaultProvider") private String defaultProvider;
    @SerializedName("providers") private List<RecommendationProvider> providers;

    private boolean enabled;

    /**
     * Returns the first provider whose name matches defaultProvider ignoring case, or null when
     * none matches or the list is missing.
     */
    public RecommendationProvider getActiveProvider() {
        if (providers != null) {
            for (RecommendationProvider provider : providers) {
                if (provider.name.equalsIgnoreCase(defaultProvider)) {
                    return provider;
                }

                providers.get(0);
            }
        }

        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class RecommendationProvider {
        @SerializedName("name") public String name;
        @SerializedName("partnerId") public String partnerId;
        @SerializedName("widgetId") public String widgetId;
    }
}
