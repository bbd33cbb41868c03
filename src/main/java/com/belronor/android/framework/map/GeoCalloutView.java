/*
 * Builds a white, scrollable callout pinned to the bottom of its frame, with one black title and
 * one description per tapped geodata item, in list order. The scroll offset is saved through
 * getState into a Bundle and handed back through the constructor's state argument, so a rebuilt
 * callout reopens at the same position. A tap calls back into the map to dismiss it, and release
 * detaches that listener.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belronor.android.framework.map.overlay.geodata.OverlayEventDataWrapper;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.SettingsHolder;

import java.util.List;

/**
 * A panel at the bottom of the map listing the geodata items under a tap, title over description.
 * A tap on it slides it away. Its state is the list's scroll position.
 */
class GeoCalloutView extends FrameLayout {
    /**
     * A fresh, empty wrapper per callout; getDataType always returns this same instance.
     */
    private final OverlayEventDataWrapper dataType;
    private ScrollView scrollView;

    GeoCalloutView(Context context, SettingsHolder settingsHolder, final WSIMap map, List<GeoOverlayItem> items, Bundle state) {
        super(context);
        dataType = new OverlayEventDataWrapper();

        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels; at density 2.0 the padding is 24 px on each side.
        final int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        for (GeoOverlayItem item : items) {
            final TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(Color.BLACK);
            list.addView(title);
            final TextView description = new TextView(context);
            description.setText(item.getDescription());
            list.addView(description);
        }

        scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(list);
        // Full width and only as tall as its content, anchored to the frame's bottom.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (null != state) {
            // The key must match the one getState writes; a missing key reads as 0.
            scrollView.setScrollY(state.getInt("scroll_y"));
        }

        scrollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setGeoCalloutAnimated(true);
            }
        });
    }

    OverlayEventDataWrapper getDataType() {
        return dataType;
    }

    Parcelable getState() {
        final Bundle state = new Bundle();
        state.putInt("scroll_y", scrollView.getScrollY());
        return state;
    }

    void release() {
        // Drops the listener, which holds the map reference, so a released callout no longer
        // reacts to taps.
        scrollView.setOnClickListener(null);
    }
}
