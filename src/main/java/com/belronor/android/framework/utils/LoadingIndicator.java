/*
 * Wraps the map's ProgressBar. The bar may be null, and then update does nothing.
 */
package com.belronor.android.framework.utils;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The map's progress bar. update() runs whenever the map stops or detaches, and at set up.
 */
public class LoadingIndicator {
    private final ProgressBar progressBar;

    /**
     * The bar is fixed for the object's whole life; pass null when there is no bar.
     */
    public LoadingIndicator(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Nothing is loading at these points, so the bar is hidden.
     */
    public void update() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
