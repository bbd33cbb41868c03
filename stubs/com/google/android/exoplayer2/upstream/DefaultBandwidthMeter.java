// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

/**
 * Measures nothing, unlike the library's meter.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
