// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2): takes its media source and reports state to listeners; no media is decoded or rendered.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Never reaches STATE_ENDED: while ready and playing, the position grows without bound, where
 * ExoPlayer ends playback in STATE_ENDED at the media's end.
 */
public class SimpleExoPlayer implements ExoPlayer {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        void onVideoTracksDisabled();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private SurfaceView surfaceView;
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Position at clockStart; the position runs on from there while playing. */
    private long positionMs;
    private long clockStart;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * The volume is ignored here, where ExoPlayer scales the audio output by it.
     */
    public void setVolume(float volume) {
    }

    /** Buffering at once, then ready (with a first frame if a surface is set) on the main thread. */
    public void prepare(final MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SimpleExoPlayer.this.mediaSource != mediaSource || playbackState != STATE_BUFFERING) {
                    return;
                }
                setState(STATE_READY);
                if (videoListener != null && surfaceView != null) {
                    videoListener.onRenderedFirstFrame();
                }
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            clockStart = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        clockStart = SystemClock.uptimeMillis();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public long getCurrentPosition() {
        return playWhenReady && playbackState == STATE_READY
                ? positionMs + SystemClock.uptimeMillis() - clockStart : positionMs;
    }

    /** Nothing is decoded, so the duration stays unknown (the library's C.TIME_UNSET). */
    @Override
    public long getDuration() {
        return Long.MIN_VALUE + 1;
    }

    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListener = null;
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        clockStart = SystemClock.uptimeMillis();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
