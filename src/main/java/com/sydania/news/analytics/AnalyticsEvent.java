/*
 * Holds one analytics event: a name plus up to five ordered levels (kingdom, phylum, series,
 * family, genus), kept in a parameter map with value "1" that the tracker extends and sends.
 */
package com.sydania.news.analytics;

import java.util.HashMap;

public final class AnalyticsEvent {
    private final String name;
    private boolean valid;
    private HashMap<String, String> params;

    public AnalyticsEvent(String eventName, String kingdom) {
        this(eventName, kingdom, null);
    }

    public AnalyticsEvent(String eventName, String kingdom, String phylum) {
        this(eventName, kingdom, phylum, null);
    }

    public AnalyticsEvent(String eventName, String kingdom, String phylum, String series) {
        this(eventName, kingdom, phylum, series, null);
    }

    public AnalyticsEvent(String eventName, String kingdom, String phylum, String series, String family) {
        this(eventName, kingdom, phylum, series, family, null);
    }

    /**
     * Levels must fill from kingdom downward with no gaps, because the deepest non-null level
     * needs every level above it. For example ("e", null, "x") is invalid, since phylum is set
     * with no kingdom. All-null levels stay valid.
     */
    public AnalyticsEvent(String eventName, String kingdom, String phylum, String series, String family, String genus) {
        name = eventName;

        valid = true;
        if (genus != null) {
            valid = family != null && series != null && phylum != null && kingdom != null;
        } else if (family != null) {
            valid = series != null && phylum != null && kingdom != null;
        } else if (series != null) {
            valid = phylum != null && kingdom != null;
        } else if (phylum != null) {
            valid = kingdom != null;
        }

        // Unset levels are still stored, as null values.
        params = new HashMap<>(6);
        params.put("kingdom", kingdom);
        params.put("phylum", phylum);
        params.put("series", series);
        params.put("family", family);
        params.put("genus", genus);
        params.put("value", "1");
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Replaces the default "1" with the count or index the caller gives.
     */
    public void setValue(int value) {
        params.put("value", String.valueOf(value));
    }
}
