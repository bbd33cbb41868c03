/*
 * Shows the enabled geodata sets as markers and answers taps with their callout. refresh compares
 * each configured set with the settings: it clears the disabled sets and starts a worker thread
 * for enabled sets that hold no data. The worker posts its result to the main thread, where
 * onLoaded draws it and notifies the listeners. The started flag, set by start and cleared by
 * stop, gates refreshing, fetching and drawing; release also removes every marker.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.map.overlay.CameraChangeListener;
import com.belronor.android.framework.map.overlay.CameraPositionData;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.TapListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.SettingsHolder;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.belronor.android.framework.utils.GeoUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the enabled geodata sets as markers, fetching each set off the main thread, and opens the
 * callout for the items under a tap.
 */
public class GeodataOverlay extends MapOverlay implements CameraChangeListener, TapListener {
    private static final String TAG = GeodataOverlay.class.getSimpleName();

    private final SettingsHolder settingsHolder;
    /**
     * Bound to the main looper so that results from worker threads reach the map and the listeners
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One overlay per set, created on first use and kept until release.
     */
    private final Map<GeodataSet, GeodataOverlayBase> overlays = new HashMap<>();
    /**
     * Listeners are told in the order they registered, and adding one twice has no effect.
     */
    private final Set<GeodataOverlayMessageListener> listeners = new LinkedHashSet<>();
    private boolean started;

    /**
     * Package-private; built through GeodataOverlayFactory.
     */
    GeodataOverlay(SettingsHolder settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    public void addListener(GeodataOverlayMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GeodataOverlayMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * setMapController must have run first, since the controller is used here without a null
     * check.
     */
    public void start() {
        started = true;
        mapController.addTapListener(this);
        refresh();
    }

    /**
     * Leaves markers and fetched data in place; fetches still running are dropped in onLoaded
     * because started is false.
     */
    public void stop() {
        started = false;
        if (null != mapController) {
            mapController.removeTapListener(this);
        }
    }

    /**
     * Stops, then removes every marker and forgets all overlays, so a later getOverlay starts
     * fresh.
     */
    public void release() {
        stop();
        for (GeodataOverlayBase overlay : overlays.values()) {
            overlay.clear();
        }
        overlays.clear();
    }

    public GeodataOverlayBase getOverlay(GeodataSet set) {
        GeodataOverlayBase overlay = overlays.get(set);
        if (null == overlay) {
            overlay = new GeodataOverlayBase(set);
            overlays.put(set, overlay);
        }
        return overlay;
    }

    /**
     * Fetches the enabled sets that have no data yet and takes the disabled ones off the map.
     */
    public void refresh() {
        // Before start, or after stop, nothing is fetched or cleared.
        if (!started) {
            return;
        }
        final GeodataSettings settings = settingsHolder.getSetting(GeodataSettings.class);
        for (GeodataSet set : settings.getConfiguration().getOverlays()) {
            final GeodataOverlayBase overlay = getOverlay(set);
            // A disabled set is cleared and reported only if it had data; a disabled set that was
            // never shown is left as it is.
            if (!settings.isGeodataSetEnabled(set)) {
                if (overlay.isLoaded()) {
                    overlay.clear();
                    for (GeodataOverlayMessageListener listener : listeners) {
                        listener.onGeoOverlayStateChanged(overlay, overlay.getIdentifier());
                    }
                }
            } else if (!overlay.isLoaded()) {
                load(overlay);
            }
        }
    }

    /**
     * An enabled center-based set is fetched again when its center moves.
     */
    public void setCenter(GeodataSet set, LatLng center, double radius) {
        final GeodataOverlayBase overlay = getOverlay(set);
        // setCenter always stores the new center, even when stopped or disabled, so a later
        // refresh fetches around it; an unchanged center and radius trigger nothing.
        if (overlay.setCenter(center, radius) && started
                && settingsHolder.getSetting(GeodataSettings.class).isGeodataSetEnabled(set)) {
            load(overlay);
        }
    }

    private void load(final GeodataOverlayBase overlay) {
        final String url = overlay.buildUrl();
        // A center-based set with no center yet is skipped; it stays unloaded, so the next refresh
        // or setCenter tries again.
        if (null == url) {
            return;
        }
        // Each fetch runs on its own thread and is never cancelled; stop only makes onLoaded drop
        // its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeoDataCollection data = null;
                try {
                    data = overlay.parse(GeoUtils.readUrl(url, "UTF-8"));
                } catch (Exception e) {
                    DebugLog.error(TAG, "load :: failed to load " + url, e);
                }
                // Copied to a final local so the posted Runnable can capture it.
                final GeoDataCollection result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(overlay, result);
                    }
                });
            }
        }).start();
    }

    private void onLoaded(GeodataOverlayBase overlay, GeoDataCollection data) {
        final GoogleMap map = null == mapController ? null : mapController.getMap();
        // Dropped results leave the overlay unloaded, so the next refresh fetches again.
        if (!started || null == map) {
            return;
        }
        if (null == data) {
            for (GeodataOverlayMessageListener listener : listeners) {
                listener.onGeoOverlayUpdateFailed(overlay, overlay.getIdentifier());
            }
        } else if (settingsHolder.getSetting(GeodataSettings.class).isGeodataSetEnabled(overlay.getSettings())) {
            // show removes the overlay's old markers before adding the new ones, so a refetch
            // replaces rather than doubles them.
            overlay.show(map, data);
            for (GeodataOverlayMessageListener listener : listeners) {
                listener.onGeoOverlayUpdated(overlay, overlay.getIdentifier(), data);
            }
        }
    }

    /**
     * Camera changes need no work here; center-based sets are moved through setCenter.
     */
    @Override
    public void onCameraChanged(CameraPositionData position) {
    }

    @Override
    public boolean onTap(LatLng point, LatLngBounds bounds) {
        final List<GeoOverlayItem> items = new ArrayList<>();
        // Sets that were cleared hold no data, so only shown items can match.
        for (GeodataOverlayBase overlay : overlays.values()) {
            overlay.collectItems(bounds, items);
        }
        if (items.isEmpty()) {
            // Returning false lets the next tap listener have the tap.
            return false;
        }
        mapController.showGeoCalloutItems(items, point);
        return true;
    }
}
