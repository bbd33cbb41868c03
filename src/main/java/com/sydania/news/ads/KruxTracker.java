/*
 * Static wrapper around the Krux aggregator. init registers a callback that stores the formatted
 * segments and sets segmentsReady. The three track methods each build a category/title Bundle,
 * which trackEvent forwards only after that callback has run.
 */
package com.sydania.news.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class KruxTracker {

    private static final String TAG = KruxTracker.class.getSimpleName();
    /**
     * Set only by the init callback and never cleared. Until it is true, every track call is
     * dropped rather than queued.
     */
    private static boolean segmentsReady = false;
    private static String segments;

    private static Bundle aggregatorParams;

    public static void init(Context context, String configId) {
        com.krux.androidsdk.aggregator.a_2.a(context, configId, new com.krux.androidsdk.aggregator.b_2() {
            @Override
            public void a(String formattedSegments) {
                segmentsReady = true;
                Log.i(TAG, "Krux formatted segments: " + formattedSegments);
                segments = formattedSegments;
            }
        }, true);

        aggregatorParams = new Bundle();
    }

    /**
     * Null until the init callback has delivered segments.
     */
    public static String getSegments() {
        return segments;
    }

    private static void trackEvent(String eventName, Bundle eventValues) {
        if (segmentsReady) {
            com.krux.androidsdk.aggregator.a_2.a(eventName, eventValues, aggregatorParams);
        }
    }

    public static void trackSlideshow(String category, String slug) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        // The slug goes under the "title" key, and the same holds in all three track methods.
        bundle.putString("title", slug);

        trackEvent("slideshow", bundle);
    }

    public static void trackVideo(String category, String slug) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("title", slug);

        trackEvent("video", bundle);
    }

    public static void trackStory(String category, String slug) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("title", slug);

        trackEvent("story", bundle);
    }
}
