/*
 * Detects the soft keyboard appearing or disappearing by comparing the root view's height with the
 * window's visible frame on every global layout. It tells registered listeners only when the shown
 * or hidden state flips. The constructor registers with the view tree observer at once and derives
 * a pixel threshold from dimension resources.
 */
package com.sydania.news.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

import com.sydania.news.R;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private final View view;
    private boolean keyboardShown;
    private float keyboardThreshold;

    public KeyboardVisibilityListener(View view) {
        this(view, false);
    }

    /**
     * initialState sets the starting state, so a keyboard that is already open when this is
     * created is not reported as newly shown. The threshold is 1.5 times the status bar dimension,
     * plus the button bar dimension on Lollipop and later; with 24 and 48 px that gives 36 + 48 =
     * 84.
     */
    public KeyboardVisibilityListener(View view, boolean initialState) {
        this.view = view;
        this.keyboardShown = initialState;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Resources res = view.getContext().getResources();
        int barHeight = res.getDimensionPixelSize(R.dimen.frn_keyboard_status_bar_height);
        keyboardThreshold = barHeight * 1.5f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            barHeight = res.getDimensionPixelSize(R.dimen.frn_keyboard_button_bar_height_lollipop);
            keyboardThreshold += barHeight;
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleRect = new Rect();
        view.getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.bottom - visibleRect.top;

        int rootViewHeight = view.getRootView().getHeight();
        int rootDiff = rootViewHeight - visibleHeight;

        // Only state changes notify. A difference exactly equal to the threshold changes nothing,
        // and a listener added later hears only the next change.
        if (!keyboardShown && rootDiff > keyboardThreshold) {
            keyboardShown = true;
            notifyShown(rootDiff);
        } else if (keyboardShown && rootDiff < keyboardThreshold) {
            keyboardShown = false;
            notifyHidden();
        }
    }

    private void notifyShown(int height) {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    private void notifyHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public interface KeyboardListener {
        public void onKeyboardShown(int height);
        public void onKeyboardHidden();
    }
}
