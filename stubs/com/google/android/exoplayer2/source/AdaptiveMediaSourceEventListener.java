// Stand-in for ExoPlayer 2's AdaptiveMediaSourceEventListener (com.google.android.exoplayer2.source).
package com.google.android.exoplayer2.source;

/**
 * Declares none of the library's load callbacks.
 */
public interface AdaptiveMediaSourceEventListener {
}
