/*
 * Wraps the platform VideoView so that listeners added with addPlayerCallback hear of playback
 * changes. A paused flag, set by pause and cleared by setVideoPath, stopPlayback, completion and
 * error, lets start tell a resume from a fresh play.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform VideoView, reporting play, pause, resume, error and completion to its callbacks.
 */
public class VideoView extends android.widget.VideoView {

    public interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onCompleted();
    }

    /**
     * Called in the order added; duplicates are not filtered, so a callback added twice hears each
     * event twice.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<>(1);
    /**
     * True only between pause and the next start, completion, error, new path or stop.
     */
    private boolean paused;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clearing paused here means a start after the video finished reports onPlay, not
        // onResume.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                paused = false;
                for (PlayerCallback callback : callbacks) {
                    callback.onCompleted();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                paused = false;
                for (PlayerCallback callback : callbacks) {
                    callback.onError();
                }
                // Handled here, so the platform's error dialog is not shown.
                return true;
            }
        });
    }

    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Drops the callbacks; the player itself is released by stopPlayback.
     */
    public void release() {
        // Afterwards the view still plays, but reports to no one until callbacks are added again.
        callbacks.clear();
    }

    @Override
    public void setVideoPath(String path) {
        paused = false;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        super.start();
        // Read before clearing: a start after pause reports onResume, and any other start, even a
        // second one in a row, reports onPlay.
        boolean resumed = paused;
        paused = false;
        for (PlayerCallback callback : callbacks) {
            if (resumed) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
        for (PlayerCallback callback : callbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        paused = false;
    }
}
