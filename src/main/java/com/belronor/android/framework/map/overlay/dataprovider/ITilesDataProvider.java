/*
 * Interface for a raster tile source: its config says which layer-definition parameters name the
 * layer ids, and loadData fetches those layers' frames.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.exception.MessageException;

import java.util.Set;

/**
 * A source of raster tiles: how its layer ids are named in a layer definition, and how the frames
 * of those layers are fetched.
 */
public interface ITilesDataProvider {
    /**
     * DataProvider always answers true.
     */
    boolean isFutureSupported();

    TileLayerConfig getLayerConfig();

    /**
     * Fetches the frame times of the given layers for the account; blocks, so call it off the main
     * thread.
     */
    TileSourceData loadData(Set<String> layerIds, String memberId, String mapId) throws MessageException;
}
