// Stand-in for Google Analytics (Play services, not served at this version): a tracker; its fields (tracking id, screen name, user id) join every hit it sends, and the hit is kept, not sent (no analytics server).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sent;

    Tracker(String trackingId, List<Map<String, String>> sent) {
        fields.put("&tid", trackingId);
        this.sent = sent;
    }

    /**
     * This and the next switch are ignored, unlike in the library.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        synchronized (sent) {
            sent.add(all);
        }
    }
}
