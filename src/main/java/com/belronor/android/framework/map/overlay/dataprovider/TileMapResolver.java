/*
 * Merges the frames of several providers into one map per timeline, keyed by layer id.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the frames that several providers returned into one map by layer id.
 */
public class TileMapResolver {
    public Map<String, List<ITileMap>> getPastTileMaps(Map<DataProvider, TileSourceData> dataProviderMap) {
        final Map<String, List<ITileMap>> result = new HashMap<>();
        for (TileSourceData data : dataProviderMap.values()) {
            // putAll replaces entries, so if two providers return the same layer id, the provider
            // visited last wins; the order of visits is that of the map passed in.
            result.putAll(data.pastFrames);
        }
        return result;
    }

    /**
     * Same merge as getPastTileMaps, over the future frames.
     */
    public Map<String, List<ITileMap>> getFutureTileMaps(Map<DataProvider, TileSourceData> dataProviderMap) {
        final Map<String, List<ITileMap>> result = new HashMap<>();
        for (TileSourceData data : dataProviderMap.values()) {
            result.putAll(data.futureFrames);
        }
        return result;
    }
}
