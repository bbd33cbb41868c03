// Stand-in for the IMA SDK (not served): a playback position and duration.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    /**
     * This stub drops both values; IMA keeps them.
     */
    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
