/*
 * Callback for camera changes, given a settled CameraPositionData each time the camera stops.
 */
package com.belronor.android.framework.map.overlay;

/**
 * Told the settled camera position each time the camera comes to rest.
 */
public interface CameraChangeListener {
    void onCameraChanged(CameraPositionData position);
}
