/*
 * Plays a video full screen in a FranklyVideoPlayer, optionally preceded by a pre-roll ad
 * requested through ImaAdsController. Extras read in onCreate set the link, captions, start
 * position and whether ads are allowed, and startPlayback then chooses ad playback or direct
 * playback. The position is kept in stopPosition across pauses and instance state and sought to on
 * resume; after a pause, a play button over the thumbnail restarts playback. finish returns the
 * current position, and PrerollPreparedListener logs either an ad view or a video view.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.ads.video.ImaAdsController;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.widget.FranklyVideoPlayer;
import com.squareup.picasso.Picasso;

/**
 * Activity to play a video using the FranklyVideoPlayer, optionally
 * preceded by a pre-roll ad.
 */
public class FranklyVideoActivity extends AppCompatActivity {

    /**
     * The pre-roll VAST URL from the config; stays null when the config has none.
     */
    private String adUnitId = null;
    private String link;
    private String trackId;
    private String captionUri;
    /**
     * Where direct playback starts; onPause replaces it with stopPosition once content has
     * completed.
     */
    private int startPosition;
    /**
     * Last non-zero player position seen in onPause; saved in instance state and sought to on
     * resume.
     */
    private int stopPosition = 0;
    /**
     * Set by the first pause; from then on every resume shows the play overlay instead of
     * continuing automatically.
     */
    private boolean wasPaused;
    /**
     * Set when the content-complete listener reports true; after that startPlayback skips the ad.
     */
    private boolean contentCompleted = false;
    private boolean showAd;
    /**
     * True only when the intent allows ads, the config has a non-empty VAST URL and the section
     * allows ads.
     */
    private boolean adEnabled;
    private String thumbnailUrl;
    private String videoTitle;
    private Section section;

    // widgets
    private ViewGroup adContainer;
    private FranklyVideoPlayer videoPlayer;
    private ImaAdsController adPlayer;
    private Picasso picasso;

    /**
     * Create a new intent and add the given parameters to it
     */
    public static Intent createIntent(Context context, Section section, Integer mediaId, String link, String trackId,
                                      String thumbnailUrl, String videoTitle) {
        // Defaults: start at position 0, no caption URI and ads allowed.
        return createIntent(context, section, mediaId, link, trackId, 0, null, true, thumbnailUrl, videoTitle);
    }

    public static Intent createIntent(Context context, Section section, Integer mediaId, String link, String trackId,
                                      int startPosition, String captionUri, boolean showAd, String thumbnailUrl,
                                      String videoTitle) {
        return new Intent(context, FranklyVideoActivity.class)
                .putExtra("section", section)
                .putExtra("mediaId", mediaId)
                .putExtra("link", link)
                .putExtra("trackId", trackId)
                .putExtra("startPosition", startPosition)
                .putExtra("captionUri", captionUri)
                .putExtra("showAd", showAd)
                .putExtra("thumbnailUrl", thumbnailUrl)
                .putExtra("videoTitle", videoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_captioned_video);

        videoPlayer = (FranklyVideoPlayer) findViewById(R.id.frn_video_player);
        // Set before startPlayback so the first preparation reaches the listener.
        videoPlayer.setOnPrepareListener(new PrerollPreparedListener());
        videoPlayer.setVideoViewCallbacks();

        View exitButton = findViewById(R.id.frn_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras must be read before startPlayback, which uses showAd, link, captionUri and
        // section.
        readExtras(getIntent().getExtras());

        startPlayback();

        picasso = Picasso.with(this);
        wasPaused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // stopPosition is 0 on a fresh launch, otherwise the restored or last paused position.
        videoPlayer.seekTo(stopPosition);
        videoPlayer.setIsActive(true);

        AnalyticsTracker.trackScreenAppear("video");

        // Tapping the play button hides the overlay and calls startPlayback again, which requests
        // the pre-roll again unless content has completed.
        if (wasPaused) {
            final ImageView thumbnailView = (ImageView) videoPlayer.findViewById(R.id.frn_image_thumbnail);
            final ImageView playView = (ImageView) videoPlayer.findViewById(R.id.frn_play_button);
            playView.setVisibility(View.VISIBLE);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playView.setVisibility(View.GONE);
                    thumbnailView.setVisibility(View.GONE);
                    startPlayback();
                }
            });

            // Without a thumbnail URL only the play button is shown.
            if (thumbnailUrl != null) {
                thumbnailView.setVisibility(View.VISIBLE);
                picasso.load(thumbnailUrl).into(thumbnailView);
            }
        }
    }

    private void startPlayback() {
        Advertising advertising = AppConfigManager.getInstance().getConfig().advertising;
        // If the config has no advertising or no pre-roll ad, adEnabled keeps its previous value,
        // false at first.
        if (advertising != null) {
            Advertising.VideoAd preRollVideoAd = advertising.preRollVideoAd;
            if (preRollVideoAd != null) {
                adUnitId = preRollVideoAd.vastUrl;
                boolean hasUnitId = !TextUtils.isEmpty(adUnitId);
                // For example showAd true and a non-empty VAST URL give true, then a section whose
                // shouldShowAds is false turns it back to false.
                adEnabled = showAd && hasUnitId;
                if (section != null && !section.shouldShowAds()) {
                    adEnabled = false;
                }
            }
        }

        // A true flag marks content completed so later restarts skip the ad; false closes the
        // activity.
        videoPlayer.setOnContentCompleteListener(new FranklyVideoPlayer.OnContentCompleteListener() {
            @Override
            public void onComplete(boolean startAds) {
                if (startAds) {
                    contentCompleted = true;
                } else {
                    finish();
                }
            }
        });

        // The ad path hands the player, container, content link and captions to ImaAdsController;
        // otherwise content starts directly at startPosition.
        if (adEnabled && showAd && !contentCompleted) {
            adContainer = (ViewGroup) findViewById(R.id.frn_video_container);
            adPlayer = new ImaAdsController(this, videoPlayer, adContainer);
            adPlayer.requestAds(adUnitId, link, captionUri);
        } else {
            videoPlayer.startPlayback(link, captionUri, startPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoPlayer.setIsActive(false);

        AnalyticsTracker.trackScreenDisappear("video");

        int pauseTime = videoPlayer.getCurrentPosition();
        // A position of 0 is not recorded, so for example a pause at 42000 followed by a pause
        // reporting 0 keeps stopPosition at 42000.
        if (pauseTime != 0) {
            stopPosition = pauseTime;
        }
        if (contentCompleted) {
            // Once content has completed, a restart from the overlay starts where playback was
            // paused.
            startPosition = stopPosition;
        }

        // Toggled only while playing, so this always pauses and never starts playback.
        if (videoPlayer.isPlaying()) {
            videoPlayer.togglePlayPause();
        }

        if (adPlayer != null) {
            adPlayer.completeContent();
        }

        wasPaused = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only stopPosition survives recreation; everything else is read again from the intent.
        outState.putInt("stopPosition", stopPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stopPosition = savedInstanceState.getInt("stopPosition", 0);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // return the timestamp to the host activity
        intent.putExtra("stopPosition", videoPlayer.getCurrentPosition());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive sticky mode needs KitKat or later and is reapplied each time the window
        // regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            if (hasFocus) {
                if (decorView != null) {
                    int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
                            | View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(flags);
                }
            }
        }
    }

    /**
     * Read the intent parameters
     */
    private void readExtras(Bundle bundle) {
        // A null bundle leaves every field at its default.
        if (bundle != null) {
            section = bundle.getParcelable("section");
            trackId = bundle.getString("trackId");
            // The caption URL is built from the media id (-1 when absent); the explicit
            // "captionUri" extra is used only if that result is empty.
            captionUri = CaptionSettings.buildMediaUrl(bundle.getInt("mediaId", -1));
            link = bundle.getString("link");
            startPosition = bundle.getInt("startPosition");
            if (TextUtils.isEmpty(captionUri)) {
                captionUri = bundle.getString("captionUri");
            }
            showAd = bundle.getBoolean("showAd");
            thumbnailUrl = bundle.getString("thumbnailUrl");
            videoTitle = bundle.getString("videoTitle");
        }
    }


    /**
     * Logs analytics when the player prepares, only for playback starting at position 0: the first
     * preparation with ads enabled counts as the pre-roll ad view and later ones as a video view,
     * with "unknown" when there is no section.
     */
    private class PrerollPreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Kept per listener instance, and onCreate creates one listener per activity.
         */
        boolean adShown = false;

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (startPosition == 0) {
                String sectionName = (section != null) ? section.title : "unknown";
                if (!adShown && adEnabled) {
                    AnalyticsTracker.trackViewAd("pre_roll_video_ad", "dfp", adUnitId);
                    adShown = true;
                } else {
                    AnalyticsTracker.trackViewVideo("video", sectionName, trackId, videoTitle);
                }
            }
        }
    }

}
