package com.sydania.news.ads.banner;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydania.news.R;

/**
 * Base for network banners. attachTo clears the container and loads; the ad view is added only
 * after an ad loads.
 */
abstract public class BannerAd {
    private ViewGroup container;
    protected Location location;

    /**
     * Should return the underlying platform-specific view.
     *
     * @return the view
     */
    abstract protected View getView();

    /**
     * Loads the ad.
     */
    abstract public void load();

    /**
     * Should pause the ad.
     */
    abstract public void pause();

    /**
     * Should resume the ad.
     */
    abstract public void resume();

    /**
     * Should destroy the ad.
     */
    abstract public void destroy();

    /**
     * Adds the ad view to the container if it is not attached yet.
     */
    protected void attachView() {
        // Called from load callbacks, so it requires attachTo to have set the container first.
        View adView = getView();
        // The parent check stops the same view from being added twice when more than one load
        // completes.
        if (adView.getParent() == null) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            container.addView(adView, params);
            container.setBackgroundResource(R.drawable.ad_background);
        }
    }

    /**
     * Attaches to the given container
     *
     * @param container the container
     */
    public void attachTo(ViewGroup container) {
        this.container = container;
        // The old view and background are removed, so the slot shows nothing until a loaded ad
        // adds the view back.
        container.removeView(getView());
        container.setBackgroundResource(0);
        load();
    }

    /**
     * Sets the device location.
     *
     * @param location the location
     */
    public final void setLocation(Location location) {
        this.location = location;
    }
}
