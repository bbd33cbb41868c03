/*
 * Geometry and network helpers for the map. Distances and offsets use a spherical Earth of mean
 * radius 6371 km and are pure functions of their arguments. readUrl does blocking network I/O, so
 * it must run off the main thread, and it reports every failure as MessageException.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.framework.exception.MessageException;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class GeoUtils {
    /**
     * The mean Earth radius: distanceKm uses the km value and offset uses the metre value, so the
     * two must describe the same radius.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double EARTH_RADIUS_M = 6371000.0;

    /**
     * URL-encodes the text (UTF-8) so it can go into a request; null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so in practice this fallback to the raw text is not
            // reached.
            return text;
        }
    }

    /**
     * Great-circle distance in kilometres.
     */
    public static double distanceKm(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        // This is the haversine formula, where a is the square of half the chord between the
        // points; for example, points one degree of latitude apart give about 111.2 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The point the given metres north and east of location (negative for south and west).
     */
    public static LatLng offset(LatLng location, double metersNorth, double metersEast) {
        double dLat = Math.toDegrees(metersNorth / EARTH_RADIUS_M);
        // A metre east covers more degrees of longitude the farther the point is from the equator.
        // At latitude 60, 1000 m east is about 0.018 degrees, twice the 0.009 it is at the
        // equator; at a pole cos is 0 and the result is infinite.
        double dLng = Math.toDegrees(metersEast / (EARTH_RADIUS_M * Math.cos(Math.toRadians(location.latitude))));
        return new LatLng(location.latitude + dLat, location.longitude + dLng);
    }

    /**
     * GETs the URL and returns the body decoded with the charset. A failed request or a status
     * other than 200 throws.
     */
    public static String readUrl(String url, String charset) throws MessageException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request and blocks for up to the 15 s connect timeout and
            // the 15 s read timeout.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new MessageException("readUrl :: HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream; the whole body is collected in memory before
                // it is decoded.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString(charset);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Timeouts, connection failures and an unsupported charset name all arrive here as
            // IOException and are wrapped together with the URL.
            throw new MessageException("readUrl :: failed to read " + url, e);
        } finally {
            // disconnect runs on every path, including the throw for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
