// Stand-in for ExoPlayer 2's ExoPlaybackException (com.google.android.exoplayer2).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
