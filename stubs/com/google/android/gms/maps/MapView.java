// Stand-in for Google Maps' MapView (com.google.android.gms.maps): a FrameLayout that hands its GoogleMap to OnMapReadyCallback once created.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private final GestureDetector taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (map != null) {
                map.tap(Math.round(e.getX()), Math.round(e.getY()));
            }
            return true;
        }
    });

    public MapView(Context context) {
        super(context);
    }

    /** Callbacks asked for before onCreate wait for it; each is called on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** A single tap goes to the map as a marker click or a map click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return taps.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The bundle is ignored, so no camera is restored; the library's MapView restores the map from
     * it.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
            for (OnMapReadyCallback callback : pending) {
                deliver(callback);
            }
            pending.clear();
        }
    }

    /**
     * These lifecycle calls do nothing here; the library's MapView needs them to run and free its
     * map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
