/*
 * Lists the tile providers a layer definition can name. Each provider owns a TileLayerConfig built
 * from its parameter keys. loadData builds a URL from the account and map ids for each requested
 * layer and reads its frame list. It turns each frame time into a tile URL template, grouped under
 * past and future by layer id.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.exception.MessageException;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.utils.GeoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The tile providers a layer definition can name, by their config name.
 */
public enum DataProvider implements ITilesDataProvider {
    /**
     * Frames of a layer are listed at .../{layerId}/frames as {"past": [ms, ...], "future": [ms, ...]},
     * oldest first; a frame's tiles are at .../{layerId}/{ms}/{zoom}/{x}/{y}.png.
     */
    TESERRA_3_0("TeSerra30", "teserra30PastLayerId", "teserra30FutureLayerId");

    /**
     * The three %s fill in memberId, mapId and layerId, in that order.
     */
    private static final String BASE_URL = "https://data.example/201303/%s/%s/%s";

    private final String providerName;
    private final TileLayerConfig layerConfig;

    DataProvider(String providerName, String pastKey, String futureKey) {
        this.providerName = providerName;
        // Each constant gets its own config, which keeps a back-reference to the constant so
        // registerLayerId can file ids under it.
        this.layerConfig = new TileLayerConfig(this, pastKey, futureKey);
    }

    /**
     * Returns null for an unknown name.
     */
    public static DataProvider fromName(String name) {
        // Match ignores case, so "teserra30" finds TESERRA_3_0; a null or unknown name matches
        // nothing and gives null.
        for (DataProvider provider : values()) {
            if (provider.providerName.equalsIgnoreCase(name)) {
                return provider;
            }
        }
        return null;
    }

    @Override
    public boolean isFutureSupported() {
        return true;
    }

    @Override
    public TileLayerConfig getLayerConfig() {
        return layerConfig;
    }

    @Override
    public TileSourceData loadData(Set<String> layerIds, String memberId, String mapId) throws MessageException {
        final TileSourceData data = new TileSourceData();
        for (String layerId : layerIds) {
            final String layerUrl = String.format(Locale.US, BASE_URL, memberId, mapId, layerId);
            try {
                // The frame list lives at the layer URL plus "/frames".
                final JSONObject json = new JSONObject(GeoUtils.readUrl(layerUrl + "/frames", "UTF-8"));
                // optJSONArray gives null for a missing key, which readFrames turns into an empty
                // list, so a layer always gets a past and a future entry.
                data.pastFrames.put(layerId, readFrames(json.optJSONArray("past"), layerUrl));
                data.futureFrames.put(layerId, readFrames(json.optJSONArray("future"), layerUrl));
            } catch (JSONException e) {
                // A malformed answer for any one layer ends the whole call, and frames already
                // read for other layers are dropped with it.
                throw new MessageException(layerUrl, e);
            }
        }
        return data;
    }

    private static List<ITileMap> readFrames(JSONArray times, String layerUrl) throws JSONException {
        final List<ITileMap> frames = new ArrayList<>();
        // The null check in the loop condition turns a missing array into an empty list.
        for (int i = 0; null != times && i < times.length(); i++) {
            // A non-numeric entry throws JSONException, which loadData wraps in MessageException.
            final long time = times.getLong(i);
            // The three %d are left for zoom, x and y: for layerUrl ".../radar" and time 1000 the
            // template is ".../radar/1000/%d/%d/%d.png".
            frames.add(new ITileMap.UrlTileMap(time, layerUrl + "/" + time + "/%d/%d/%d.png"));
        }
        return frames;
    }
}
