// Stand-in for ExoPlayer 2's MappingTrackSelector (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

/**
 * Maps no tracks, unlike the library's selector.
 */
public abstract class MappingTrackSelector extends TrackSelector {
}
