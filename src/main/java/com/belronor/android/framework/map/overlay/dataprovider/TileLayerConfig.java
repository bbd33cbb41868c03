/*
 * Reads a provider's past and future layer ids from a layer definition, using the two parameter
 * keys the provider gave. It also files ids per provider so that each provider's set can later be
 * fetched in one go.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.settings.Range;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a provider's past and future layer ids out of a layer definition's parameters.
 */
public class TileLayerConfig {
    private final DataProvider provider;
    private final String pastKey;
    private final String futureKey;

    TileLayerConfig(DataProvider provider, String pastKey, String futureKey) {
        this.provider = provider;
        this.pastKey = pastKey;
        this.futureKey = futureKey;
    }

    public String getPastLayerId(Map<String, String> parameters) {
        // Null parameters or a missing key both give null.
        return null == parameters ? null : parameters.get(pastKey);
    }

    public String getFutureLayerId(Map<String, String> parameters) {
        return null == parameters ? null : parameters.get(futureKey);
    }

    /**
     * Adds the id to the set this provider has in the map, creating the set on first use.
     */
    public void registerLayerId(Map<DataProvider, Set<String>> map, String id) {
        Set<String> ids = map.get(provider);
        if (null == ids) {
            ids = new LinkedHashSet<>();
            map.put(provider, ids);
        }
        ids.add(id);
    }

    public long getDuration(Range range) {
        // Multiplies the range's order by 1000, so an order of 3 gives 3000; no range gives 0.
        return null == range ? 0L : range.getOrder() * 1000L;
    }
}
