/*
 * The map view's side that overlays talk to. It offers the GoogleMap, paired add/remove calls for
 * camera, tap and viewport listeners, the geodata callout, and refresh hooks.
 */
package com.belronor.android.framework.map.overlay;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * What the overlays may ask of the map view: the map itself, camera, tap and size listeners, and
 * the geodata callout.
 */
public interface MapController {
    GoogleMap getMap();

    /**
     * Each add has a matching remove; overlays such as GeodataOverlay register on start and remove
     * on stop.
     */
    void addCameraListener(CameraChangeListener listener);

    void removeCameraListener(CameraChangeListener listener);

    void addTapListener(TapListener listener);

    void removeTapListener(TapListener listener);

    void addViewportListener(ViewportListener listener);

    void removeViewportListener(ViewportListener listener);

    /**
     * Opens the callout for items gathered from a tap, anchored at the given point.
     */
    void showGeoCalloutItems(List<GeoOverlayItem> items, LatLng anchor);

    boolean isShowPinEnabled();

    boolean isStarted();

    float getCachedZoom();

    void onLoadComplete();

    void refreshCamera();

    void refreshLayers();
}
