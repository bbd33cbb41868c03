/*
 * Extends the platform MediaController with two extra buttons, a caption toggle and a fullscreen
 * toggle, which are inflated into the controller each time an anchor view is set. The public
 * setters store the visibility, selected state and click listener in fields, and also apply them
 * at once when the button already exists. setAnchorView replays the stored values onto the newly
 * inflated buttons, so callers can configure the buttons before or after anchoring. show and hide
 * also switch the controller's own visibility, and hide plays a fade-out. attachTo anchors the
 * controller and moves it into a given parent.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;

import com.sydania.news.R;

public class CaptionMediaController extends MediaController {

    /**
     * Both stay null until setAnchorView first inflates them, which is why every setter checks
     * them for null before use.
     */
    private View captionButton;
    private View fullscreenButton;

    /**
     * Null means no setter has run yet, and setAnchorView then leaves the layout's own default in
     * place; once set, the value is reapplied on every setAnchorView.
     */
    private Integer captionVisibility = null;
    private Integer fullscreenVisibility = null;

    /**
     * Same rule as the visibility fields: null means leave the inflated button's selected state as
     * the layout gives it.
     */
    private Boolean captionSelected = null;
    private Boolean fullscreenSelected = null;

    private OnClickListener captionClickListener;
    private OnClickListener fullscreenClickListener;

    /**
     * Loaded on the first hide and reused on later calls.
     */
    private Animation fadeOutAnimation;

    public CaptionMediaController(Context context) {
        super(context);
    }

    @Override
    public void setAnchorView(View view) {
        // The platform anchoring runs first, and the buttons are inflated after it, so they are
        // added after the controller's own content.
        super.setAnchorView(view);

        // The layout is attached directly to this controller, and the button is then looked up by
        // id inside it.
        inflate(getContext(), R.layout.frn_caption_button, this);
        captionButton = findViewById(R.id.frn_caption_button);
        if (captionClickListener != null) {
            captionButton.setOnClickListener(captionClickListener);
        }
        if (captionVisibility != null) {
            captionButton.setVisibility(captionVisibility);
        }
        if (captionSelected != null) {
            captionButton.setSelected(captionSelected);
        }

        inflate(getContext(), R.layout.frn_fullscreen_button, this);
        fullscreenButton = findViewById(R.id.frn_fullscreen_button);
        if (fullscreenVisibility != null) {
            fullscreenButton.setVisibility(fullscreenVisibility);
        }
        if (fullscreenClickListener != null) {
            fullscreenButton.setOnClickListener(fullscreenClickListener);
        }
        if (fullscreenSelected != null) {
            fullscreenButton.setSelected(fullscreenSelected);
        }
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        // Undoes the INVISIBLE state that attachTo and hide leave behind.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        // The controller is made invisible first, and the cached fade-out animation is then
        // started on it.
        setVisibility(View.INVISIBLE);
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        }
        startAnimation(fadeOutAnimation);
    }

    /**
     * Starts invisible so nothing shows until show is called. Anchoring also inflates the buttons.
     * A view can have only one parent, so the controller is removed from any current parent before
     * it is added to parentView.
     */
    public void attachTo(View anchorView, ViewGroup parentView) {
        setVisibility(View.INVISIBLE);
        setAnchorView(anchorView);
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        parentView.addView(this);
    }

    public void setCaptionButtonVisible(boolean visible) {
        // A hidden caption button uses INVISIBLE, so it keeps its layout space. The fullscreen
        // button below uses GONE, which frees its space.
        captionVisibility = (visible ? View.VISIBLE : View.INVISIBLE);
        if (captionButton != null) {
            captionButton.setVisibility(captionVisibility);
        }
    }

    public void setCaptionButtonClickListener(OnClickListener listener) {
        // The listener is stored even when the button doesn't exist yet, so setAnchorView can
        // attach it later.
        captionClickListener = listener;
        if (captionButton != null) {
            captionButton.setOnClickListener(listener);
        }
    }

    public void setCaptionButtonSelected(boolean selected) {
        captionSelected = selected;
        if (captionButton != null) {
            captionButton.setSelected(selected);
        }
    }

    public void setFullscreenButtonVisible(boolean visible) {
        fullscreenVisibility = (visible ? View.VISIBLE : View.GONE);
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(fullscreenVisibility);
        }
    }

    public void setFullscreenButtonClickListener(OnClickListener listener) {
        fullscreenClickListener = listener;
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(listener);
        }
    }

    public void setFullscreenButtonSelected(boolean selected) {
        fullscreenSelected = selected;
        if (fullscreenButton != null) {
            fullscreenButton.setSelected(selected);
        }
    }

}
