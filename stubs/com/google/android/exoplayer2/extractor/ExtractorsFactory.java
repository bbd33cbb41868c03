// Stand-in for ExoPlayer 2's ExtractorsFactory (com.google.android.exoplayer2.extractor).
package com.google.android.exoplayer2.extractor;

/**
 * Lacks the library's createExtractors method.
 */
public interface ExtractorsFactory {
}
