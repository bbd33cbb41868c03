// Stand-in for ExoPlayer 2's AdaptiveVideoTrackSelection (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The meter is dropped; ExoPlayer's factory keeps it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
