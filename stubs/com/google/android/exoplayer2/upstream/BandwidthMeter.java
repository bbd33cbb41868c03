// Stand-in for ExoPlayer 2's BandwidthMeter (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

/**
 * Lacks the library's getBitrateEstimate method.
 */
public interface BandwidthMeter {
}
