/*
 * Inflates the zoom control layout into this LinearLayout and forwards taps on its zoom-in and
 * zoom-out images to a single ZoomListener.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belronor.android.framework.R;

/**
 * Creates custom View with zoom controls in it
 */
class ZoomControls extends LinearLayout {

    private ZoomListener listener;

    /**
     * Add zoom controls to a view
     *
     * @param context - The standard Android context
     */
    ZoomControls(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated views as children, which the findViewById
        // calls below rely on.
        layoutInflater.inflate(R.layout.zoom_controls, this);

        ImageView zoomInBtn = (ImageView) findViewById(R.id.zoom_in_btn);

        ImageView zoomOutBtn = (ImageView) findViewById(R.id.zoom_out_btn);

        zoomInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so it may be set after construction; taps
                // before then are ignored.
                if (listener != null) {
                    listener.zoomIn();
                }
            }
        });

        zoomOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.zoomOut();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    interface ZoomListener {
        void zoomOut();

        void zoomIn();
    }
}
