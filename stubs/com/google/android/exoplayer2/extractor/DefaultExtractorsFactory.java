// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (com.google.android.exoplayer2.extractor).
package com.google.android.exoplayer2.extractor;

/**
 * Creates no extractors, unlike the library's factory.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
