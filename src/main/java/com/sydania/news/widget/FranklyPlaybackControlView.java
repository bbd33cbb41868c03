/*
 * Builds its controls in code: a play/pause button, a seek bar and a position label in one row.
 * show starts a refresh that runs once a second and a hide timer. User actions restart the timer,
 * while hide or detaching from the window cancels both. updateViews reads the player every time,
 * so the controls follow the player last given to setPlayer, and they show a stopped 0:00 state
 * when it is null.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.Locale;

/**
 * Play/pause button, seek bar and position of a clip played by an ExoPlayer. It starts hidden;
 * once shown it hides itself again after five seconds.
 */
public class FranklyPlaybackControlView extends LinearLayout {
    private static final int HIDE_TIMEOUT_MS = 5000;

    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView positionText;
    private ExoPlayer player;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Posts itself again each second only while the view is visible, so the loop ends once the
     * view is hidden.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            updateViews();
            if (isVisible()) {
                postDelayed(this, 1000);
            }
        }
    };

    public FranklyPlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Toggles play-when-ready, and the button icon follows that flag.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    updateViews();
                }
                // Any tap restarts the countdown, even when no player is set.
                scheduleHide();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // Seeks only on user drags; progress set by updateViews arrives with fromUser
                    // false and does not seek.
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer stops during a drag so the controls stay up while seeking.
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }
        });
        // A weight of 1 with width 0 gives the seek bar all the width the button and label leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        positionText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        addView(positionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
        updateViews();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing the callback before posting keeps repeated show calls from running two refresh
        // loops.
        removeCallbacks(updateProgress);
        post(updateProgress);
        scheduleHide();
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(updateProgress);
        removeCallbacks(hideAction);
    }

    private void scheduleHide() {
        removeCallbacks(hideAction);
        postDelayed(hideAction, HIDE_TIMEOUT_MS);
    }

    private void updateViews() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        long position = player != null ? player.getCurrentPosition() : 0;
        long duration = player != null ? player.getDuration() : 0;
        // A zero or negative duration leaves the seek bar as it was.
        if (duration > 0) {
            // The cast to int holds for durations up to about 24.8 days in milliseconds.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }
        // Math.max makes a negative duration show as 0:00.
        positionText.setText(formatTime(position) + " / " + formatTime(Math.max(0, duration)));
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Example: 125000 ms gives 2:05. Minutes don't roll over into hours, so 3725000 ms gives
        // 62:05.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending callbacks so none of them runs on a detached view.
        removeCallbacks(updateProgress);
        removeCallbacks(hideAction);
    }
}
