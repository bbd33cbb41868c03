/*
 * Encodes the two time directions of a layer's data. Each constant chooses the layer id, the
 * resolver call and the availability rule for its direction, and supplies its own index
 * arithmetic. RasterLayer compares the direction by identity to decide whether to reload.
 */
package com.belronor.android.framework.map.settings.layers;

import com.belronor.android.framework.map.overlay.dataprovider.TileMapResolver;
import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.TileSourceData;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.Map;

public enum TimeDisplayMode {
    PAST {
        @Override
        public int getStartIndex(int count) {
            // PAST starts at count and FUTURE starts at 0; with 6 frames, PAST gives 6.
            return count;
        }

        @Override
        public int getIndexOffset(int index, int tileLevel, int i) {
            // PAST uses tileLevel and ignores i: index 2 at tileLevel 5 gives 3.
            return tileLevel - index;
        }

        @Override
        public String getLayerId(LayerSettings layer) {
            return layer.getPastId();
        }

        @Override
        public Map<String, List<ITileMap>> getTileLayers(
                final Map<DataProvider, TileSourceData> dataProviderMap,
                TileMapResolver layerManager) {
            return layerManager.getPastTileMaps(dataProviderMap);
        }

        @Override
        public boolean isAvailable(LayerSettings layerSettings, LayerSettingsHost host) {
            // Always true, even for a null layer or a null host.
            return true;
        }
    },

    FUTURE {
        @Override
        public int getStartIndex(int count) {
            return 0;
        }

        @Override
        public int getIndexOffset(int index, int tileLevel, int i) {
            // FUTURE uses i and ignores tileLevel: i 5 with index 2 gives 2.
            return i - index - 1;
        }

        @Override
        public String getLayerId(LayerSettings layer) {
            return layer.getFutureId();
        }

        @Override
        public Map<String, List<ITileMap>> getTileLayers(
                final Map<DataProvider, TileSourceData> dataProviderMap,
                TileMapResolver layerManager) {
            return layerManager.getFutureTileMaps(dataProviderMap);
        }

        @Override
        public boolean isAvailable(LayerSettings layerSettings, LayerSettingsHost host) {
            // Needs a layer, a host, data available on the layer and a ready host; any null gives
            // false.
            return null != layerSettings && null != host && layerSettings.isDataAvailable()
                    && host.isReady();
        }
    };

    public abstract int getStartIndex(int count);

    public abstract int getIndexOffset(int index, int tileLevel, int i);

    public abstract String getLayerId(LayerSettings layer);

    public abstract Map<String, List<ITileMap>> getTileLayers(
            final Map<DataProvider, TileSourceData> dataProviderMap,
            TileMapResolver layerManager);

    public abstract boolean isAvailable(LayerSettings layerSettings, LayerSettingsHost host);
}
