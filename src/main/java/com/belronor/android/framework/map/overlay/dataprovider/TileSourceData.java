/*
 * Holds one provider's fetched frames, filled by DataProvider.loadData and merged by
 * TileMapResolver.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frames one provider returned, by layer id, oldest first.
 */
public class TileSourceData {
    /**
     * Package-private and final, so only code in this package fills the maps; after loadData each
     * requested layer id has an entry, possibly an empty list.
     */
    final Map<String, List<ITileMap>> pastFrames = new HashMap<>();
    final Map<String, List<ITileMap>> futureFrames = new HashMap<>();
}
