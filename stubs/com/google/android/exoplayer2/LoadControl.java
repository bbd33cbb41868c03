// Stand-in for ExoPlayer 2's LoadControl (com.google.android.exoplayer2).
package com.google.android.exoplayer2;

/**
 * Declares none of the library's loading callbacks.
 */
public interface LoadControl {
}
