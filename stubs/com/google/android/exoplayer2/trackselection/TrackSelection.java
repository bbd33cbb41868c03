// Stand-in for ExoPlayer 2's TrackSelection (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

/**
 * Neither this nor its Factory declares the library's methods.
 */
public interface TrackSelection {
    interface Factory {
    }
}
