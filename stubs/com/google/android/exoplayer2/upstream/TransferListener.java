// Stand-in for ExoPlayer 2's TransferListener (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of the library's transfer callbacks.
 */
public interface TransferListener {
}
