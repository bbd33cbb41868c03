/*
 * The map API offered to the host app. It covers the layer list and active layer, animation mode,
 * base map type and geodata entries. Camera moves and listeners follow the GoogleMap camera calls,
 * plus the location pin and the callout switches.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * The map as the host sees it: camera, base map type, raster layers, animation and geodata
 * overlays.
 */
public interface WSIMap {
    List<MapLayer> getLayers();

    /**
     * The layer currently shown; setActiveLayer changes it.
     */
    MapLayer getActiveLayer();

    /**
     * null activates the first layer.
     */
    void setActiveLayer(MapLayer layer);

    MapAnimationMode getAnimationMode();

    void setAnimationMode(MapAnimationMode animationMode);

    void setMapType(MapTypeOption mapTypeOption);

    List<GeodataEntry> getGeodataEntries();

    void moveCamera(CameraUpdate cameraUpdate);

    /**
     * The other overload also takes the animation duration in milliseconds.
     */
    void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback);

    void animateCamera(CameraUpdate cameraUpdate, int milliseconds, GoogleMap.CancelableCallback callback);

    CameraPosition getCameraPosition();

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener);

    void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener);

    void setMyLocationEnabled(boolean enabled);

    MapUiSettings getUiSettings();

    /**
     * Turns the location pin on or off; isShowPinEnabled reports the current choice.
     */
    void setShowPinEnabled(boolean enabled);

    boolean isShowPinEnabled();

    /**
     * Hides the geodata callout, sliding it out when animated.
     */
    void setGeoCalloutAnimated(boolean animated);
}
