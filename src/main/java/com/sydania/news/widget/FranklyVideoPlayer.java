/*
 * Plays a video in a VideoView with a TTML caption overlay, a media controller, a loading
 * indicator and a bridge that lets an IMA ad loader play ads on the same view. startPlayback
 * resets state, starts an asynchronous subtitle download and sets the video path. Content playback
 * begins in startIfReady only once preparation has finished, the subtitle download has reported
 * back and the player is not suspended. While content plays, a repeating runnable maps the current
 * position to caption cues. The adPlaying flag, set by the ad player and cleared by initAdPlayers
 * and reloadContent, decides whether player events go to the ad callbacks or to the caption
 * updater.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sydania.news.R;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.download.HttpFetcher;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.util.Prefs;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.text.ttml.TtmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FranklyVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final SubtitleLayout subtitleLayout;
    private final View loadingView;

    private final CaptionMediaController controls;
    /**
     * True once the subtitle download has reported back, whether or not it produced captions, or
     * at once when there is no subtitle URL; this is one of the gates checked by startIfReady.
     */
    private boolean subtitleLoaded = false;

    /**
     * Set by startPlayback and cleared by suspend and after the first onPrepared, so only the
     * preparation that follows a start may trigger startIfReady from the prepared listener.
     */
    private boolean startOnPrepare = false;

    private String videoUrl;
    private String subtitleUrl;

    private Subtitle subtitle;
    private SubtitleLoader subtitleLoader;

    private boolean portrait;
    private boolean portraitFullscreen;

    /**
     * reloadContent restarts playback only while this is true.
     */
    private boolean active;

    /**
     * Blocks startIfReady until the next startPlayback clears it.
     */
    private boolean suspended = false;

    /**
     * Requested start time in milliseconds; startIfReady uses it only when savedPosition is zero.
     */
    private int startPosition = 0;

    /**
     * Callbacks registered by the ad loader through addCallback; they are notified from the player
     * callbacks only while adPlaying is true.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
    private VideoAdPlayer videoAdPlayer;
    private ContentProgressProvider contentProgressProvider;

    private OnContentCompleteListener contentCompleteListener;
    /**
     * Decides which path player events take: true sends them to the ad callbacks, false drives the
     * caption updater.
     */
    private boolean adPlaying;

    private boolean fullscreenButtonEnabled = false;

    public OnContentCompleteListener getOnContentCompleteListener() {
        return this.contentCompleteListener;
    }

    public interface OnContentCompleteListener {
        void onComplete(boolean adEnded);
    }

    public FranklyVideoPlayer(Context context) {
        this(context, null, 0);
    }

    public FranklyVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The controller is attached before listeners and caption style are applied, and the initial
     * orientation comes from the current configuration rather than from a later setIsPortrait
     * call.
     */
    public FranklyVideoPlayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflate(context, R.layout.frn_captioned_video_player, this);

        ViewGroup controlsRoot = (ViewGroup) findViewById(R.id.frn_controls_root);

        videoView = (VideoView) findViewById(R.id.frn_video_view);
        videoView.setBackgroundResource(R.color.all_black);

        subtitleLayout = (SubtitleLayout) findViewById(R.id.frn_subtitle);
        loadingView = findViewById(R.id.frn_loading_view);
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        controls = new CaptionMediaController(getContext());
        controls.attachTo(videoView, controlsRoot);
        controls.setCaptionButtonClickListener(new CaptionClickListener());
        controls.setFullscreenButtonClickListener(new FullscreenClickListener());
        videoView.setOnPreparedListener(new PreparedListener());
        subtitleLayout.setStyle(CaptionSettings.getCaptionStyle(context));
        subtitleLayout.setFractionalTextSize(CaptionSettings.getCaptionTextSize(context));

        // Runs last because it also updates the caption button on the controller created above.
        setSubtitleEnabled(CaptionSettings.isCaptionEnabled(context));
    }

    /**
     * True from onPrepared until the next startPlayback; seekTo ignores requests while it is
     * false.
     */
    private boolean prepared = false;
    private MediaPlayer.OnPreparedListener prepareListener;
    /**
     * Last known position in milliseconds from a pause, a seek or a state save; it is reset to
     * zero when the video URL changes and takes precedence over startPosition.
     */
    private int savedPosition = 0;

    @Override
    protected Parcelable onSaveInstanceState() {
        // Capturing the position here lets a later startIfReady resume from this point.
        savedPosition = videoView.getCurrentPosition();
        return super.onSaveInstanceState();
    }

    public void setOnPrepareListener(MediaPlayer.OnPreparedListener listener) {
        prepareListener = listener;
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        contentCompleteListener = listener;
    }

    /**
     * Only changes visibility and the button state; persisting the choice is left to
     * CaptionClickListener.
     */
    public void setSubtitleEnabled(boolean enabled) {
        subtitleLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        controls.setCaptionButtonSelected(enabled);
    }

    /**
     * The portrait fullscreen flag is recorded even when the fullscreen button is disabled, but
     * layout changes only happen when the button is enabled and the host is a BaseActivity. The
     * new params match the current params type, with any non-frame params replaced by LinearLayout
     * params.
     */
    public void setFullscreenMode(boolean fullscreenMode) {
        if (isPortrait()) {
            setIsPortraitFullscreen(fullscreenMode);
        }
        if (fullscreenButtonEnabled && getContext() instanceof BaseActivity) {
            boolean isFrameParams = getLayoutParams() instanceof FrameLayout.LayoutParams;
            if (fullscreenMode) {
                if (isFrameParams) {
                    this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else {
                    this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                this.setBackgroundColor(Color.BLACK);
                // Consumes every touch that reaches this view in fullscreen, so it does not fall
                // through to views behind the player.
                this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                ((BaseActivity) getContext()).setFullscreen(true);
            } else {
                final int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
                // For a display 1080 px wide this gives 1080 / 1.777… = 607.5, truncated to 607
                // px.
                final int height = (int) (widthPixels / (16f/9f)); // 16:9 aspect ratio
                // Built as generic params first so the same width and height can be copied into
                // whichever params type the parent uses.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                if (isFrameParams) {
                    this.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
                } else {
                    this.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
                }
                ((BaseActivity) getContext()).setFullscreen(false);
            }

            controls.setFullscreenButtonSelected(fullscreenMode);
        }
    }

    /**
     * This only stores the source, and drops the saved position when the video differs. Nothing
     * plays until reloadContent or startPlayback runs.
     */
    public void setVideoSource(String videoUrl, String subtitleUrl, int startTime) {

        // A different video starts at its own start time, not where the previous one stopped.
        if (!TextUtils.equals(videoUrl, this.videoUrl)) {
            savedPosition = 0;
        }
        this.videoUrl = videoUrl;
        this.subtitleUrl = subtitleUrl;
        this.startPosition = startTime;
    }

    /**
     * Requests a start at zero, but startIfReady still seeks to savedPosition when the same URL
     * was playing before.
     */
    public void playVideo(String videoUrl, String subtitleUrl) {
        startPlayback(videoUrl, subtitleUrl, 0);
    }

    /**
     * Resets every readiness gate, so playback waits for a fresh preparation and subtitle result.
     * The subtitle URL passed here is used only for this download; the stored subtitleUrl field
     * keeps the value from setVideoSource.
     */
    public void startPlayback(String videoUrl, String subtitleUrl, int startTime) {
        subtitle = null;
        prepared = false;
        subtitleLoaded = false;
        startOnPrepare = true;
        startPosition = startTime;
        // A different video starts at its own start time, not where the previous one stopped.
        if (!TextUtils.equals(videoUrl, this.videoUrl)) {
            savedPosition = 0;
        }
        this.videoUrl = videoUrl;

        // A subtitle download still running for the previous start must not deliver its captions.
        if (subtitleLoader != null) {
            // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so the old
            // loader never reaches onSubtitleLoaded.
            subtitleLoader.cancel(false);
        }
        // A null, empty or whitespace-only URL counts as having no captions, so the subtitle gate
        // opens immediately.
        if (StringUtils.isBlank(subtitleUrl)) {
            subtitleLoaded = true;
        } else {
            subtitleLoader = new SubtitleLoader(subtitleUrl);
            // Runs on the parallel executor so the download does not wait behind other AsyncTasks
            // queued on the serial executor.
            AsyncTaskCompat.executeParallel(subtitleLoader);
        }
        setLoadingVisible(true);
        videoView.setMediaController(controls);
        // Setting the path starts preparation; the PreparedListener then opens the prepared gate.
        videoView.setVideoPath(this.videoUrl);
        suspended = false;
    }

    public void setVideoViewBackgroundBlack(boolean isBlack) {
        if(isBlack == true) {
            videoView.setBackgroundColor(Color.BLACK);
        } else {
            videoView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void togglePlayPause() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                // Storing the position lets the next startIfReady resume here instead of at
                // startPosition.
                savedPosition = videoView.getCurrentPosition();
            } else {
                videoView.start();
            }
        }
    }

    public boolean isPlaying() {
        if (videoView == null) {
            return false;
        }
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int milis) {
        // Requests before preparation are dropped entirely, including the savedPosition update.
        if (prepared && videoView != null){
            videoView.seekTo(milis);
            savedPosition = milis;
        }
    }

    /**
     * Both objects read position and duration from the same VideoView, so ad and content progress
     * cannot be told apart by the numbers alone; a duration of zero or less is reported as not
     * ready.
     */
    public void initAdPlayers() {
        adPlaying = false;
        // Create the player for the ads.
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                adPlaying = true;
                videoView.start();
            }

            @Override
            public void loadAd(String url) {
                adPlaying = true;
                // Replaces the content source on the shared view, so content has to be restarted
                // through reloadContent once the ad is over.
                videoView.setVideoPath(url);
            }

            @Override
            public void stopAd() {
                videoView.stopPlayback();
            }

            @Override
            public void pauseAd() {
                videoView.pause();
            }

            @Override
            public void resumeAd() {
                // Resuming is the same as starting playback of the loaded ad.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback callback) {
                adCallbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {
                adCallbacks.remove(callback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                if (videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoView.getCurrentPosition(),
                        videoView.getDuration());
            }
        };
        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoView.getCurrentPosition(),
                        videoView.getDuration());
            }
        };
    }

    /**
     * Registers the callback that routes events; without it neither the ad callbacks nor the
     * caption updater are driven by playback.
     */
    public void setVideoViewCallbacks() {
        videoView.addPlayerCallback(new VideoView.PlayerCallback() {
            @Override
            public void onPlay() {
                if (adPlaying) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                        callback.onPlay();
                    }
                } else {
                    // Show subtitle while video is playing.
                    removeCallbacks(subtitleUpdater);
                    post(subtitleUpdater);
                }
            }

            @Override
            public void onPause() {
                if (adPlaying) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onResume() {
                if (adPlaying) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                        callback.onResume();
                    }
                } else {
                    // Show subtitle while video is playing.
                    removeCallbacks(subtitleUpdater);
                    post(subtitleUpdater);
                }
            }

            @Override
            public void onError() {
                if (adPlaying) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onCompleted() {
                if (adPlaying) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                        callback.onEnded();
                    }
                }

                // Fires for both ad and content completion; the flag passed lets the listener tell
                // which one ended.
                if (contentCompleteListener != null) {
                    contentCompleteListener.onComplete(adPlaying);
                }
            }
        });
    }

    public void releasePlayer() {
        videoView.stopPlayback();
        videoView.release();
    }

    /**
     * Clearing adPlaying sends player events back to the content path. Playback restarts only when
     * the player is active, using the stored URLs and start time, with savedPosition still taking
     * precedence if the URL is unchanged.
     */
    public void reloadContent() {
        if (videoUrl == null || videoUrl.isEmpty()) {
            Log.w("ImaExample", "No content URL specified.");
        } else {
            adPlaying = false;
            if (active) {
                startPlayback(videoUrl, subtitleUrl, startPosition);
            }
        }
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setIsPortrait(boolean portrait) {
        this.portrait = portrait;

        // The button appears only in portrait and only when fullscreen support was enabled.
        if (fullscreenButtonEnabled) {
            controls.setFullscreenButtonVisible(portrait);
        }
    }

    public boolean isPortraitFullscreen() {
        return portraitFullscreen;
    }

    public void setIsPortraitFullscreen(boolean portraitFullscreen) {
        this.portraitFullscreen = portraitFullscreen;
    }

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    /**
     * Throws IllegalArgumentException when the host is not a BaseActivity, even when disabling,
     * because setFullscreenMode needs the activity's fullscreen method.
     */
    public void setFullscreenButtonEnabled(boolean enabled) {
        if (!(getContext() instanceof BaseActivity)) {
            Log.e("FranklyVideoPlayer","Tried to enable fullscreen in an activity without fullscreen method");
            throw new IllegalArgumentException();
        }
        this.fullscreenButtonEnabled = enabled;
    }

    public void setFullscreenButtonOnClickListener(OnClickListener listener) {
        controls.setFullscreenButtonClickListener(listener);
    }

    /**
     * Keeps the prepared and subtitle state, but startIfReady does nothing until startPlayback
     * clears suspended.
     */
    public void suspend() {
        if (startOnPrepare) {
            startOnPrepare = false;
        }
        suspended = true;
    }

    /**
     * No-op base class; subclasses override onHideExit, which startIfReady calls right before
     * playback begins.
     */
    public static class HideExitButtonListener {
        public void onHideExit() {
        }
    }

    private HideExitButtonListener hideExitButtonListener;

    public void setHideExitButtonListener(HideExitButtonListener hideExitButtonListener) {
        this.hideExitButtonListener = hideExitButtonListener;
    }

    /**
     * Called from both onPrepared and onSubtitleLoaded, so whichever finishes last starts
     * playback. Example: preparation finishes first, the call does nothing and startOnPrepare is
     * cleared; when the captions arrive, onSubtitleLoaded calls this again and playback starts.
     */
    private void startIfReady() {
        if (prepared && subtitleLoaded && !suspended) {
            if (hideExitButtonListener != null) {
                hideExitButtonListener.onHideExit();
            }
            // The caption button is shown only when a subtitle was actually parsed.
            controls.setCaptionButtonVisible(subtitle != null);
            if (subtitle != null) {
                // Reads the stored caption preference, defaulting to off when the key is absent.
                boolean captionEnabled = Prefs.getPrefs().getBoolean(getResources().getString(R.string.setting_key_enable_caption), false);
                controls.setCaptionButtonSelected(captionEnabled);
            }
            controls.setFullscreenButtonVisible(portrait && fullscreenButtonEnabled);
            // A saved position from pause, seek or state save of this video takes precedence over
            // the requested start time. Zero in both means playback starts from the beginning.
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
            } else if (startPosition > 0) {
                videoView.seekTo(startPosition);
            }
            videoView.start();
        }
    }

    /**
     * Maps the current position to cues. Example: 2500 ms becomes 2,500,000 µs, the unit getCues
     * expects. The loop stops once the view is no longer shown and restarts on the next onPlay or
     * onResume.
     */
    private Runnable subtitleUpdater = new Runnable() {
        @Override
        public void run() {
            if (subtitle != null) {
                final long positionUs = videoView.getCurrentPosition() * 1000L;
                final List<Cue> currentCues = subtitle.getCues(positionUs);
                subtitleLayout.setCues(currentCues);
            }

            if (isShown()) {
                // Repeat every 100 ms while attached and visible.
                postDelayed(this, 100);
            }
        }
    };

    /**
     * Also runs for ad sources loaded by loadAd, since they prepare on the same view.
     */
    private class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            setLoadingVisible(false);
            // A transparent background lets the video surface show through instead of the black
            // set while loading.
            setVideoViewBackgroundBlack(false);
            prepared = true;
            if (startOnPrepare) {
                startIfReady();
                startOnPrepare = false;
            }
            if (prepareListener != null) {
                prepareListener.onPrepared(mp);
            }
        }
    }

    private class CaptionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the button's current selection, and it is persisted
            // so later players start with the same caption setting.
            boolean selected = !v.isSelected();
            setSubtitleEnabled(selected);
            CaptionSettings.setCaptionEnabled(v.getContext(), selected);
        }
    }

    private class FullscreenClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            boolean selected = !v.isSelected();
            setFullscreenMode(selected);
        }

    }

    /**
     * Downloads and parses the TTML captions off the main thread. A failed download or null data
     * yields a null subtitle, yet the loader still opens the subtitle gate, so playback goes ahead
     * without captions.
     */
    private class SubtitleLoader extends AsyncTask<Void, Void, Subtitle> {

        private final String url;

        SubtitleLoader(String url) {
            this.url = url;
        }

        @Override
        protected Subtitle doInBackground(Void... params) {
            Subtitle subtitle = null;
            try {
                final byte[] data = HttpFetcher.fetchBytes(url);
                if (data != null) {
                    subtitle = new TtmlParser().parse(data, 0, data.length);
                }
            } catch (IOException e) {
                Log.d("FranklyVideoPlayer", "Failed to download subtitle.", e);
            }
            return subtitle;
        }

        @Override
        protected void onPostExecute(Subtitle subtitle) {
            onSubtitleLoaded(subtitle);
        }

        protected void onSubtitleLoaded(Subtitle subtitle) {
            // Runs on the main thread through onPostExecute, so these fields are written on the
            // same thread that reads them in startIfReady.
            subtitleLoaded = true;
            FranklyVideoPlayer.this.subtitle = subtitle;
            startIfReady();
        }
    }
}
