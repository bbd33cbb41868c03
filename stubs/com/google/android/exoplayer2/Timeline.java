// Stand-in for ExoPlayer 2's Timeline (com.google.android.exoplayer2).
package com.google.android.exoplayer2;

/**
 * Empty, while the library's class declares window and period queries.
 */
public abstract class Timeline {
}
