// Stand-in for ExoPlayer 1's Cue (com.google.android.exoplayer.text): the text shown at one time.
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
