// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): keeps the camera, markers, polygons and overlays it is given, reports camera moves and taps, and asks each visible tile overlay for the tiles in view; nothing is drawn.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    /** Tiles are asked for off the main thread, one at a time. */
    private static final ExecutorService TILES = Executors.newSingleThreadExecutor();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private boolean cameraChangePending;
    private int mapType = MAP_TYPE_NORMAL;

    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** The camera jumps at once; the callback finishes after the move and idle reports. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            // Only onFinish is ever called, even if another camera change follows; the library
            // calls onCancel when a later change interrupts the animation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** Listeners hear of a change on the main thread, once per batch of changes, move then idle. */
    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, view.getWidth(), view.getHeight(), density());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                    if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                    for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
                        requestTiles(overlay);
                    }
                }
            });
        }
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * A tap on a visible marker (its icon is taken as 48 dp square above its position) goes to the
     * marker click listener, which shows the info window unless the listener handles it; any other
     * tap is a map click.
     */
    void tap(int x, int y) {
        Projection projection = getProjection();
        float half = 24 * density();
        // Markers are tried newest first whatever their z-index; the library gives the tap to the
        // marker drawn on top, which z-index orders.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.abs(x - p.x) <= half && y <= p.y && y >= p.y - 2 * half) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // By default the library also centres the camera on the marker; here only the
                    // info window is asked for.
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Does nothing here; the library shows the device's location layer and throws
     * SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        // The options are dropped, so the polygon holds no points or colour, unlike the library's.
        Polygon polygon = new Polygon();
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Called by TileOverlay.remove. */
    public void removeTileOverlay(TileOverlay overlay) {
        tileOverlays.remove(overlay);
    }

    /**
     * Asks a visible overlay for the tiles in view at the camera's whole zoom: tile x and y run
     * over the visible region's share of the 2^zoom by 2^zoom world grid.
     */
    public void requestTiles(final TileOverlay overlay) {
        if (!overlay.isVisible()) {
            return;
        }
        final int zoom = (int) camera.zoom;
        final int n = 1 << zoom;
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        final int left = tile(Projection.x(bounds.southwest.longitude), n);
        final int right = tile(Projection.x(bounds.northeast.longitude), n);
        final int top = tile(Projection.y(bounds.northeast.latitude), n);
        final int bottom = tile(Projection.y(bounds.southwest.latitude), n);
        TILES.execute(new Runnable() {
            @Override
            public void run() {
                for (int x = left; x <= right; x++) {
                    for (int y = top; y <= bottom; y++) {
                        overlay.fetch(x, y, zoom);
                    }
                }
            }
        });
    }

    private static int tile(double fraction, int n) {
        return Math.max(0, Math.min(n - 1, (int) Math.floor(fraction * n)));
    }

}
