/*
 * Shows one banner ad inside this FrameLayout, built from the advertising config and the ad target
 * that callers set before calling load. The owning screen forwards its lifecycle here through
 * pause, resume and destroy. Only one banner is held at a time: load and destroy replace or
 * release it, and an orientation change reloads it only when one is already loaded.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydania.news.model.config.Advertising;

/**
 * The banner slot of a screen. load, pause, resume and destroy act on the BannerAd that
 * BannerAdFactory makes for the configured network and the current ad target.
 */
public class BorderAdUnit extends FrameLayout {
    private Advertising advertising;
    private Advertising.AdTarget adTarget;
    /**
     * Starts at 0, so the first setOrientation call with any other value counts as a change; it
     * still reloads only if a banner was already loaded.
     */
    private int orientation;
    private BannerAd banner;

    public BorderAdUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdTarget(Advertising.AdTarget adTarget) {
        this.adTarget = adTarget;
    }

    public void setAdBehavior(Advertising advertising) {
        this.advertising = advertising;
    }

    /**
     * The banner size follows the screen width, so a loaded banner is loaded again when the
     * orientation changes.
     */
    public void setOrientation(int orientation) {
        boolean changed = this.orientation != orientation;
        this.orientation = orientation;
        if (changed && banner != null) {
            load();
        }
    }

    /**
     * Loads a new banner for the current ad target in place of the old one.
     */
    public void load() {
        // The previous banner is destroyed and dropped before its replacement is created.
        destroy();
        banner = BannerAdFactory.create(advertising, getContext(), adTarget != null ? adTarget.target : null);
        banner.attachTo(this);
    }

    public void pause() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void resume() {
        if (banner != null) {
            banner.resume();
        }
    }

    public void destroy() {
        if (banner != null) {
            banner.destroy();
            // Cleared so that pause, resume and setOrientation skip a banner that has been
            // destroyed.
            banner = null;
        }
    }
}
