// Stand-in for ExoPlayer 2's MediaSource (com.google.android.exoplayer2.source).
package com.google.android.exoplayer2.source;

/**
 * Declares none of the library's source methods.
 */
public interface MediaSource {
}
