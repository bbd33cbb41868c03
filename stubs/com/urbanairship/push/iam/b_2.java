// Stand-in for the Urban Airship SDK (not served): the view that shows an in-app message, a banner with its alert at
// the bottom of the activity's content; a tap dismisses it, and its listeners hear it finished.
package com.urbanairship.push.iam;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final List<a_2> listeners = new ArrayList<>();

    public interface a_2 {
        /** Paused. */
        void a(b_2 displayer);

        /** Resumed. */
        void b(b_2 displayer);

        /** Finished. */
        void c(b_2 displayer);
    }

    b_2(Activity activity, InAppMessage message) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView banner = new TextView(activity);
        banner.setText(message.e());
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setPadding(24, 24, 24, 24);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.removeView(banner);
                for (a_2 listener : new ArrayList<>(listeners)) {
                    listener.c(b_2.this);
                }
            }
        });
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void a(a_2 listener) {
        listeners.add(listener);
    }
}
