// Stand-in for ExoPlayer 1's Subtitle (com.google.android.exoplayer.text).
package com.google.android.exoplayer.text;

import java.util.List;

public interface Subtitle {
    /** The cues to show at the given time, in microseconds. */
    List<Cue> getCues(long timeUs);
}
