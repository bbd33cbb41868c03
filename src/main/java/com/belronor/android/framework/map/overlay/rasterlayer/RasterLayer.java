/*
 * Drives the raster animation on a Google map from the layer state the LayerSettingsHost reports.
 * A state with a new layer or time direction goes through load, which gathers ids and account data
 * on the main thread, fetches and resolves tiles on a worker thread, and posts the result to
 * onFramesLoaded; any other state goes only through applyDisplayMode. Each step is a list of
 * hidden overlays, and showFrame hides the current step, shows another and tells the frame
 * listeners. The overlay lists, frameIndex and the nextFrame timer are touched only on the main
 * looper, and loadCount lets only the newest load reach the map.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.exception.MessageException;
import com.belronor.android.framework.map.AccountSettings;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.TileMapResolver;
import com.belronor.android.framework.map.overlay.dataprovider.TileSourceData;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.SettingsHolder;
import com.belronor.android.framework.map.settings.account.AccountSettingsBase;
import com.belronor.android.framework.map.settings.layers.DisplayMode;
import com.belronor.android.framework.map.settings.layers.TimeDisplayMode;
import com.belronor.android.framework.map.settings.layers.LayerListener;
import com.belronor.android.framework.map.settings.layers.LayerSettings;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;
import com.belronor.android.framework.map.settings.layers.LayerState;
import com.belronor.android.framework.map.settings.layers.LayerStyle;
import com.belronor.android.framework.map.settings.layers.TimingConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the active raster layer of the layer settings as tile overlays, one per frame; a composite
 * layer shows a frame of each of its layers at each step. Frames are fetched off the main thread
 * when the layer or its time direction changes. In STATIC mode the newest step shows; in LOOPING
 * mode the steps cycle, with a longer pause on the newest.
 */
public class RasterLayer extends MapOverlay implements LayerListener {
    private static final String TAG = RasterLayer.class.getSimpleName();

    private final SettingsHolder settingsHolder;
    /**
     * Bound to the main looper, so the loop timer and load results run on the thread that owns the
     * map objects.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TileMapResolver resolver = new TileMapResolver();
    /**
     * Insertion-ordered sets: listeners are told in the order they were added, and adding one
     * twice registers it once.
     */
    private final Set<RasterLayerListener> frameListeners = new LinkedHashSet<>();
    private final Set<RasterLayerStateListener> stateListeners = new LinkedHashSet<>();
    /**
     * Per step, the overlays shown together and their newest time.
     */
    private final List<List<TileOverlay>> tileOverlays = new ArrayList<>();
    /**
     * Parallel to tileOverlays: entry i is the newest frame time of step i, and it is reported
     * through RasterFrameInfo.
     */
    private final List<Long> frameTimes = new ArrayList<>();
    /**
     * The last state from the host; it is null before the first callback and after release, which
     * makes the next state a reload.
     */
    private LayerState layerState;
    /**
     * Index into tileOverlays of the visible step, or -1 when no step is shown.
     */
    private int frameIndex = -1;
    /**
     * Raised on every new load, so a load that finishes after a newer one started is dropped.
     */
    private int loadCount;
    /**
     * Checked when a load result arrives, so a load that ends after stop puts nothing on the map.
     */
    private boolean started;

    /**
     * Shows the next step, wrapping after the last, then reschedules itself. With 4 steps and step
     * 3 showing, it shows 0, 1, 2 and 3 with shortRefreshMs between them, and waits longRefreshMs
     * once step 3, the newest, is back.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showFrame((frameIndex + 1) % tileOverlays.size());
            handler.postDelayed(this, frameIndex == tileOverlays.size() - 1 ? TimingConfig.longRefreshMs : TimingConfig.shortRefreshMs);
        }
    };

    RasterLayer(SettingsHolder settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    private LayerSettingsHost getHost() {
        return settingsHolder.getSetting(LayerSettingsHost.class);
    }

    public void addListener(RasterLayerListener listener) {
        frameListeners.add(listener);
    }

    public void addListener(RasterLayerStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeListener(RasterLayerListener listener) {
        frameListeners.remove(listener);
    }

    public void removeListener(RasterLayerStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Listening to the layer settings delivers the current state at once, which loads the frames.
     */
    public void start() {
        // Set before registering, because registering delivers the state at once, and the load
        // that state starts reads this flag when its result arrives.
        started = true;
        getHost().addListener(this);
    }

    /**
     * Keeps the frames on the map, so a later start with the same layer needs no new load.
     */
    public void stop() {
        started = false;
        getHost().removeListener(this);
        // Ends the loop on whatever step it had reached; a load still running is dropped by the
        // started check.
        handler.removeCallbacks(nextFrame);
    }

    public void release() {
        stop();
        clearFrames();
        // With the state gone, the next start counts as a layer change and loads again.
        layerState = null;
    }

    /**
     * Applies the layer's current opacity to the frames on the map.
     */
    public void refresh() {
        for (List<TileOverlay> step : tileOverlays) {
            for (TileOverlay overlay : step) {
                overlay.setTransparency(getTransparency());
            }
        }
    }

    @Override
    public void onLayerStateChanged(LayerState state) {
        // Layer and direction are compared by reference, so a new LayerSettings object reloads
        // even when it is equal. A change of the display mode alone keeps the frames and only
        // restarts or stops the loop.
        final boolean reload = null == layerState || layerState.getLayer() != state.getLayer()
                || layerState.getTimeDirection() != state.getTimeDirection();
        layerState = state;
        if (reload) {
            load();
        } else {
            applyDisplayMode();
        }
    }

    /**
     * The style's transparency combined with the layer's opacity; e.g. 20 percent and opacity 0.5
     * give 0.6.
     */
    private float getTransparency() {
        final LayerSettings layer = null == layerState ? null : layerState.getLayer();
        if (null == layer) {
            return 0f;
        }
        final LayerStyle style = layer.getTransparency();
        final float styleOpacity = null == style || null == style.getAlphaMode() ? 1f : style.getAlphaMode().toAlpha(style.getAlpha()) / 255f;
        return 1f - styleOpacity * layer.getOpacity();
    }

    private void load() {
        // The old loop and overlays go first, so even a state without a layer leaves the map
        // empty.
        handler.removeCallbacks(nextFrame);
        clearFrames();
        // Raised before the null check, so a load from the previous layer that is still running is
        // discarded too.
        final int load = ++loadCount;
        final LayerSettings layer = layerState.getLayer();
        if (null == layer) {
            return;
        }

        // Everything the worker needs is read here into final locals, so the thread touches
        // neither layerState nor the settings holder.
        final TimeDisplayMode direction = layerState.getTimeDirection();
        final List<String> layerIds = new ArrayList<>();
        // A composite gives one id per child, in child order; any other layer gives its own id.
        // This order fixes the order of loaded, and so the order of the overlays within each step.
        for (LayerSettings part : layer.isComposite() ? layer.asComposite().getChildren() : Collections.singletonList(layer)) {
            layerIds.add(direction.getLayerId(part));
        }
        final Map<DataProvider, Set<String>> ids = new EnumMap<>(DataProvider.class);
        layer.getIdHelper().addToDataProvider(ids, direction);
        final AccountSettings account = (AccountSettings) settingsHolder.getSetting(AccountSettingsBase.class);
        final String memberId = account.getAccountData().getMemberId();
        final String mapId = account.getAccountData().getMapId();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<DataProvider, TileSourceData> data = new EnumMap<>(DataProvider.class);
                try {
                    // One failing provider ends the loop, but the providers already loaded stay in
                    // data and are still resolved, so a partial result may be shown.
                    for (Map.Entry<DataProvider, Set<String>> entry : ids.entrySet()) {
                        data.put(entry.getKey(), entry.getKey().loadData(entry.getValue(), memberId, mapId));
                    }
                } catch (MessageException e) {
                    DebugLog.error(TAG, "load :: failed to load frames of " + layerIds, e);
                }
                final Map<String, List<ITileMap>> resolved = direction.getTileLayers(data, resolver);
                final List<List<ITileMap>> loaded = new ArrayList<>();
                for (String layerId : layerIds) {
                    // An id with no frames or an empty frame list is skipped, so loaded may hold
                    // fewer lists than layerIds, or none.
                    if (null != resolved.get(layerId) && !resolved.get(layerId).isEmpty()) {
                        loaded.add(resolved.get(layerId));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is applied only if no newer load has started and the layer is
                        // still started.
                        if (load == loadCount && started) {
                            onFramesLoaded(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps the newest steps up to the host's loop limit, puts them on the map hidden, and shows
     * the newest. Layers are aligned at their newest frame; one with fewer frames repeats its
     * oldest.
     */
    private void onFramesLoaded(List<List<ITileMap>> loaded) {
        // Without a map or any frames, nothing is added and the ready listeners are not told.
        final GoogleMap map = null == mapController ? null : mapController.getMap();
        if (null == map || loaded.isEmpty()) {
            return;
        }
        int count = 0;
        for (List<ITileMap> frames : loaded) {
            count = Math.max(count, frames.size());
        }
        final int limit = getHost().getLoopLimit();
        // A limit of 0 or less keeps every step; a limit of 4 with lists of 6 keeps 4 steps.
        count = limit > 0 ? Math.min(count, limit) : count;
        for (int step = 0; step < count; step++) {
            final List<TileOverlay> overlays = new ArrayList<>();
            long time = 0;
            for (List<ITileMap> frames : loaded) {
                // Aligns each list at its newest frame. With lists of 5 and 3 and a count of 4,
                // the first list gives frames 1 to 4 and the second gives 0, 0, 1, 2, so the
                // shorter list repeats its oldest frame.
                final ITileMap frame = frames.get(Math.max(0, frames.size() - count + step));
                overlays.add(map.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(new FrameTileProvider(frame))
                        .transparency(getTransparency())
                        .visible(false)));
                time = Math.max(time, frame.getTime());
            }
            tileOverlays.add(overlays);
            frameTimes.add(time);
        }
        showFrame(count - 1);

        for (RasterLayerStateListener listener : stateListeners) {
            listener.onOverlayReady();
        }
        applyDisplayMode();
    }

    private void applyDisplayMode() {
        // Any pending step is cancelled first, so repeated calls never run two loops at once.
        handler.removeCallbacks(nextFrame);
        if (tileOverlays.isEmpty()) {
            return;
        }
        // A single step never loops, and the first advance always waits longRefreshMs.
        if (DisplayMode.LOOPING == layerState.getDisplayMode() && tileOverlays.size() > 1) {
            handler.postDelayed(nextFrame, TimingConfig.longRefreshMs);
        } else if (frameIndex != tileOverlays.size() - 1) {
            showFrame(tileOverlays.size() - 1);
        }
    }

    private void showFrame(int index) {
        if (frameIndex >= 0 && frameIndex < tileOverlays.size()) {
            setVisible(tileOverlays.get(frameIndex), false);
        }
        frameIndex = index;
        setVisible(tileOverlays.get(index), true);

        final RasterFrameInfo info = new RasterFrameInfo(index, tileOverlays.size(), frameTimes.get(index));
        for (RasterLayerListener listener : frameListeners) {
            listener.onRasterFrame(info);
        }
    }

    private static void setVisible(List<TileOverlay> overlays, boolean visible) {
        for (TileOverlay overlay : overlays) {
            overlay.setVisible(visible);
        }
    }

    /**
     * Overlays are removed from the map, not just hidden, and the index goes back to -1 so
     * showFrame has no stale step to hide.
     */
    private void clearFrames() {
        for (List<TileOverlay> step : tileOverlays) {
            for (TileOverlay overlay : step) {
                overlay.remove();
            }
        }
        tileOverlays.clear();
        frameTimes.clear();
        frameIndex = -1;
    }

    /**
     * Serves the tiles of one frame from its URL template.
     */
    private static class FrameTileProvider extends UrlTileProvider {
        private final ITileMap frame;

        FrameTileProvider(ITileMap frame) {
            super(256, 256);
            this.frame = frame;
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            try {
                return new URL(frame.getTileUrl(x, y, zoom));
            } catch (MalformedURLException e) {
                // A malformed URL yields null, which UrlTileProvider treats as no tile for that
                // position.
                return null;
            }
        }
    }
}
