// Stand-in for ExoPlayer 2's DataSource (com.google.android.exoplayer2.upstream).
package com.google.android.exoplayer2.upstream;

/**
 * Neither this nor its Factory declares the library's open, read or close.
 */
public interface DataSource {
    interface Factory {
    }
}
