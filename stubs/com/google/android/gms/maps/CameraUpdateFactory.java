// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return cameraPosition;
            }
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padded map; bearing and tilt become 0. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                double spanX = (Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude) + 1.0) % 1.0;
                double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
                double fitX = (width - 2.0 * padding) / (Projection.worldSize(0f, density) * spanX);
                double fitY = (height - 2.0 * padding) / (Projection.worldSize(0f, density) * spanY);
                double fit = Math.min(fitX, fitY);
                // With no room to fit, as when width or height is 0 before layout, the current
                // zoom is kept; the library throws IllegalStateException if this update is used
                // before the map is laid out.
                float zoom = (fit > 0 && !Double.isInfinite(fit)) ? (float) (Math.log(fit) / Math.log(2.0)) : c.zoom;
                return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
            }
        });
    }
}
