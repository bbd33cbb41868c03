// Stand-in for Google Analytics (Play services, not served at this version): the analytics entry point; it keeps the hits its trackers send, so that a test can read them, and sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, hits);
    }

    /**
     * Does nothing, since hits stay in the list; the library sends its queued hits.
     */
    public void dispatchLocalHits() {
    }

    /** The hits sent so far, oldest first, each with its tracker's fields (&tid, &cd, &uid). */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
