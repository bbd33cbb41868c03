// Stand-in for the IMA SDK (not served): where ads are shown: the player and its UI container.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    /**
     * This stub ignores the player; IMA keeps it.
     */
    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup adContainer) {
    }
}
