/*
 * The root of the app's remote configuration as Gson parses it, with nested blocks for push,
 * weather, traffic, advertising, sections, tracking, recommendation, contact details, branding and
 * search. After parsing, finalizeConfig prepares derived state: it resolves colors, prepares ads,
 * inserts a my-location entry into the weather locations, restores the pinned location from Prefs,
 * passes section styles down to subsections, and flattens the contact block into a string map.
 * Most of the other methods are null-tolerant queries over that state. selectLocation stores the
 * user's choice under the same preference key that finalizeConfig reads on the next load.
 */
package com.sydania.news.model.config;

import android.location.Location;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.conditions.ConditionsConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.TrafficMapConfig;
import com.sydania.news.model.config.conditions.WeatherBlock;
import com.sydania.news.util.Prefs;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppConfig {

    @SerializedName("customer") public Customer customer;
    @SerializedName("pushBehavior") public PushConfig pushBehavior;
    @SerializedName("weather") public ConditionsConfig weather;
    @SerializedName("trafficMap") public TrafficMapConfig trafficMap;
    @SerializedName("advertising") public Advertising advertising;
    @SerializedName("sections") public List<Section> sections = new ArrayList<>();
    @SerializedName("currentConditionsProviders") public List<WeatherBlock> currentConditionsProviders;
    @SerializedName("currentConditionsLocations") public List<ConditionsLocation> currentConditionsLocations;
    @SerializedName("tracking") public TrackingConfig tracking;
    @SerializedName("recommendation") public RecommendationConfig recommendation;
    @SerializedName("connect") private ConnectConfig connect;
    @SerializedName("brandCustomization") public BrandCustomization brandCustomization;
    @SerializedName("search") public SearchConfig search;

    /**
     * Set by finalizeConfig to the first location from the JSON; null until then or when no
     * locations are configured.
     */
    @SerializedName("defaultLocation") private ConditionsLocation defaultLocation;

    /**
     * Filled only by finalizeConfig from the connect block, so getConnectValue returns null for
     * every key before that call.
     */
    private Map<String, String> connectValues = new HashMap<>();
    /**
     * Starts false and nothing in this class changes it.
     */
    public boolean loaded = false;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private long refreshInterval = 5 * 60 * 1000;

    /**
     * A declared no-arg constructor, so when Gson builds the object the field initializers above
     * run and missing keys keep those defaults.
     */
    AppConfig() { }

    public void finalizeConfig() {
        if (trafficMap != null) {
            // Overrides whatever mode the JSON gave the traffic map settings.
            trafficMap.settings.mode = 1;
        }

        if (currentConditionsLocations != null && currentConditionsLocations.size() > 0) {
            // The default is taken before the my-location entry is inserted at index 0, so it is
            // always the first location from the JSON, never the injected entry.
            defaultLocation = currentConditionsLocations.get(0);
            defaultLocation.isDefault = true;

            // inject my location
            ConditionsLocation myLocation = new ConditionsLocation(App.getAppContext().getString(R.string.frn_my_location));
            // The list grows by one. For example, [A, B] becomes [My location, A, B], with A as
            // the default.
            currentConditionsLocations.add(0, myLocation);

            // check prefs for pinned location
            if (Prefs.hasKey("selected_location")) {
                String selectedLocationName = Prefs.getString("selected_location", "");

                for (ConditionsLocation location : currentConditionsLocations) {
                    location.isPinned = location.name.equals(selectedLocationName);
                }
            } else {
                // With no saved choice, the default location is the pinned one.
                defaultLocation.isPinned = true;
            }
        }

        if (brandCustomization != null) {
            brandCustomization.resolveColors();
        }

        if (advertising != null) {
            advertising.prepareVideoAds();
        }

        if (weather != null) {
            weather.resolveColors();
        }

        final int size = sections.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                final Section section = sections.get(i);

                // Parent colors are resolved before the subsection loop, so the values inherited
                // below are already parsed integers.
                section.resolveColors();

                if (section.isHomepage()) {
                    // Homepage sections are put in the pager whatever their JSON flag says.
                    section.includeInPager = true;
                }

                List<Section> subsections = section.subsections;
                if (subsections != null && subsections.size() > 0) {
                    // Each subsection resolves its own colors and then inherits any color or
                    // showAds value it left null from its parent; values it set itself are kept.
                    // Only one level of nesting is handled here.
                    for (Section subcategory : subsections) {
                        subcategory.resolveColors();
                        if (subcategory.highlightColor == null) {
                            subcategory.highlightColor = section.highlightColor;
                        }
                        if (subcategory.backgroundColor == null) {
                            subcategory.backgroundColor = section.backgroundColor;
                        }
                        if (subcategory.timestampColor == null) {
                            subcategory.timestampColor = section.timestampColor;
                        }
                        if (subcategory.showAds == null) {
                            subcategory.showAds = section.showAds;
                        }
                    }
                }
            }
        }

        // Only non-null contact fields are copied, and each map key matches its JSON field name,
        // so a missing field stays absent from the map.
        if (connect != null) {
            if (connect.newsTipEmail != null) {
                connectValues.put("newsTipEmail", connect.newsTipEmail);
            }
            if (connect.sharePhotoEmail != null) {
                connectValues.put("sharePhotoEmail", connect.sharePhotoEmail);
            }
            if (connect.bugReportEmail != null) {
                connectValues.put("bugReportEmail", connect.bugReportEmail);
            }
            if (connect.callUsPhone != null) {
                connectValues.put("callUsPhone", connect.callUsPhone);
            }
            if (connect.aboutUsUrl != null) {
                connectValues.put("aboutUsUrl", connect.aboutUsUrl);
            }
            if (connect.privacyPolicyUrl != null) {
                connectValues.put("privacyPolicyUrl", connect.privacyPolicyUrl);
            }
            if (connect.tosUrl != null) {
                connectValues.put("tosUrl", connect.tosUrl);
            }
        }
    }

    public boolean hasTrafficMap() {
        return trafficMap != null;
    }

    public boolean hasSearch() {
        return search != null;
    }

    /**
     * True only when weather blocks, locations and providers are all non-null and non-empty; any
     * one empty list makes it false.
     */
    public boolean hasWeatherConditions() {
        return weather != null
                && weather.weatherBlocks != null
                && weather.weatherBlocks.size() > 0
                && currentConditionsLocations != null
                && currentConditionsLocations.size() > 0
                && currentConditionsProviders != null
                && currentConditionsProviders.size() > 0;
    }

    /**
     * Needs configured weather conditions, the home-page flag, and a weather block named
     * "severe-weather-alert".
     */
    public boolean shouldShowWeatherAlert() {
        return hasWeatherConditions() && weather.showSevereWeatherOnHomePage && hasSevereWeatherAlert();
    }

    private boolean hasSevereWeatherAlert() {
        if (weather.weatherBlocks != null) {
            for (ConditionsConfig.WeatherSection weatherSection : weather.weatherBlocks) {
                if ("severe-weather-alert".equals(weatherSection.name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares the type string directly, the same test Section.isClosing applies.
     */
    public boolean hasClosingSection() {
        if (sections != null) {
            for (Section section : sections) {
                if ("closing".equals(section.type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs a provider whose name matches the default and the enabled flag, which starts false and
     * is switched through setEnabled.
     */
    public boolean hasRecommendation() {
        return recommendation != null && recommendation.getActiveProvider() != null && recommendation.isEnabled();
    }

    public boolean hasTracking() {
        return tracking != null;
    }

    /**
     * Compares the push block's default provider name with a fixed string, ignoring case; false
     * when there is no push block.
     */
    public boolean isUrbanAirshipPush() {
        return pushBehavior != null && pushBehavior.defaultProvider.equalsIgnoreCase("urbanAirship");
    }

    /**
     * Needs both a radar block and the flag that shows radar in the navigation menu.
     */
    public boolean isRadarEnabled() {
        return weather != null
                && weather.getRadarBlock() != null
                && weather.showRadarInNavigationMenu;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Returns the first closing section's highlight color. That color may itself be null when the
     * section set none, and the result is also null when there is no closing section.
     */
    public Integer getFirstClosingSectionColor() {
        if (sections != null && sections.size() > 0) {
            for (Section section : sections) {
                if (section.isClosing()) {
                    return section.highlightColor;
                }
            }
        }

        return null;
    }

    public Section getFirstClosingSection() {
        if (sections != null && sections.size() > 0) {
            for (Section section : sections) {
                if (section.isClosing()) {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the map built by finalizeConfig, using keys such as "tosUrl".
     */
    public String getConnectValue(String key) {
        return connectValues.get(key);
    }

    /**
     * Returns the first provider whose name equals a fixed string, ignoring case, or null.
     */
    public WeatherBlock getWsiConditionsProvider() {
        if (currentConditionsProviders != null && currentConditionsProviders.size() > 0) {
            for (int i = 0, n = currentConditionsProviders.size(); i < n; i++) {
                final WeatherBlock provider = currentConditionsProviders.get(i);
                if (provider.name.equalsIgnoreCase("wsi")) {
                    return provider;
                }
            }
        }

        return null;
    }

    public ConditionsLocation getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * Returns the first pinned location, or else the default. It returns null when the list is
     * null, and also when nothing is pinned before finalizeConfig has set a default. For example,
     * [My location, A (pinned), B] gives A.
     */
    public ConditionsLocation getSelectedLocation() {
        if (currentConditionsLocations != null) {
            ConditionsLocation selected = null;
            for (int i = 0, n = currentConditionsLocations.size(); i < n; i++) {
                selected = currentConditionsLocations.get(i);

                if (selected.isPinned) {
                    break;
                }

                // Reset so that a list with no pinned entry leaves selected null after the loop,
                // rather than holding the last entry.
                selected = null;
            }

            return selected != null ? selected : defaultLocation;
        }

        return null;
    }

    /**
     * Uses the selected location's center point. For the my-location entry it uses the device
     * location from LocationHelper, falling back to the default location's center when no location
     * is available.
     */
    public LatLng getSelectedLatLng() {
        final ConditionsLocation selectedLocation = getSelectedLocation();

        LatLng latLng = selectedLocation.centerPoint;

        if (selectedLocation.isMyLocation()) {
            Location location = LocationHelper.getInstance().getLocation();
            latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : defaultLocation.centerPoint;
        }

        return latLng;
    }

    /**
     * Persists the name under the key finalizeConfig reads on the next load, then pins only the
     * entries that equals matches against the argument.
     */
    public void selectLocation(ConditionsLocation selectedLocation) {
        Prefs.putString("selected_location", selectedLocation.name);

        for (ConditionsLocation location : currentConditionsLocations) {
            location.isPinned = location.equals(selectedLocation);
        }
    }
}
