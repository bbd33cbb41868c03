/*
 * Models a raster frame as a time plus a tile-URL function, and provides an implementation built
 * from a format template.
 */
package com.belronor.android.framework.map.overlay.rasterlayer.model;

import java.util.Locale;

/**
 * One frame of a raster layer: its time and where its tiles are.
 */
public interface ITileMap {
    long getTime();

    String getTileUrl(int x, int y, int zoom);

    /**
     * A frame whose tile URLs come from a template taking zoom, x and y.
     */
    class UrlTileMap implements ITileMap {
        private final long time;
        private final String template;

        public UrlTileMap(long time, String template) {
            this.time = time;
            this.template = template;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getTileUrl(int x, int y, int zoom) {
            // The template receives zoom, x and y in that order, formatted with Locale.US;
            // "%d/%d/%d.png" at zoom 3, x 5 and y 2 gives "3/5/2.png".
            return String.format(Locale.US, template, zoom, x, y);
        }
    }
}
