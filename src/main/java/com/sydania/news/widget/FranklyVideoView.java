package com.sydania.news.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.activity.FranklyExoVideoActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.download.HttpFetcher;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.text.ttml.TtmlParser;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * VideoView that handles all the low level internal operations with ExoPlayer
 * and the UI.
 */
public final class FranklyVideoView extends FrameLayout implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener {

	private static final String TAG = FranklyVideoView.class.getSimpleName();

	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

	private Picasso picasso;
	private FrameLayout rootLayout;
	private SurfaceView surfaceView;
	private View pauseButton, playButton, muteButton, captionButton;
	private View fullscreenButton, fullscreenLiveButton, muteText, liveText, loadingProgress;
	private ImageView placeholderImage;

	/**
	 * Section associated with the current video.
	 */
	private Section section;

	private PlaybackCallback playerManager;
	private Fragment fragment;

	private Runnable hideButtonsRunnable;
	private Handler handler = new Handler();

	/**
	 * Player state variables
	 */
	private boolean pause, mute, compact;

	private SimpleExoPlayer player;
	private MappingTrackSelector trackSelector;
	private String userAgent;
	private SubtitleLayout subtitleLayout;
	private Subtitle subtitle;

	private VideoWrapper video;

	private Runnable subtitleUpdater;
	private SubtitleLoader subtitleLoader;
	private boolean subtitleReady;
	private final FranklyPlaybackControlView playbackControls;
	private int mPlaybackState;
	private boolean mPlayWhenReady;

	public FranklyVideoView(Context context) {
		this(context, null);
	}

	public FranklyVideoView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FranklyVideoView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// -1 matches no state case, so the first setPlaybackState decides what is shown.
		mPlaybackState = -1;
		mPlayWhenReady = false;
		pause = false;
		mute = false;
		// True by default, so videos without captions can play immediately.
		subtitleReady = true;
		compact = false;
		hideButtonsRunnable = new Runnable() {

			@Override
			public void run() {
				// Only the pause button is auto-hidden here; the mute button stays until toggled
				// again.
				pauseButton.setVisibility(GONE);
			}
		};
		subtitleUpdater = new Runnable() {

			@Override
			public void run() {
				if (subtitle != null) {
					// getCurrentPosition() is in milliseconds, while the parsed Subtitle is
					// queried in microseconds. For example, 2500 ms becomes 2,500,000 µs.
					long pos = player.getCurrentPosition() * 1000;
					List<Cue> cues = subtitle
							.getCues(pos);
					subtitleLayout.setCues(cues);
				}
				// The updater re-posts itself every 100 ms only while the view is shown. Once it
				// is hidden the loop stops for good until play(), or an autoplayed load with
				// captions, posts it again.
				if (isShown()) {
					postDelayed(this, 100);
				}
			}
		};

		LayoutInflater.from(context).inflate(R.layout.frn_view_video, this);
		picasso = Picasso.with(getContext());
		rootLayout = (FrameLayout) findViewById(R.id.frn_layout_root);
		surfaceView = (SurfaceView) findViewById(R.id.frn_view_surface);
		pauseButton = findViewById(R.id.frn_pause_button);
		pauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pause = true;
				pauseButton.setVisibility(View.GONE);
				muteButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				pause();
			}
		});
		playButton = findViewById(R.id.frn_play_button);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// State 3 means playing, so only the pause is undone. In any other state the
				// current video is reloaded with autoplay on and sound on.
				if (mPlaybackState == 3) {
					pause = false;
					playButton.setVisibility(GONE);
					toggleControls();
					play();
				} else {
					loadVideo(video, section, compact, true, false);
					// clips show the seek controls
					if (video.getType() == 1) {
						playbackControls.show();
					}
				}
				if (playerManager != null) {
					playerManager.onPlaybackStarted(FranklyVideoView.this);
				}
			}
		});
		muteButton = findViewById(R.id.frn_mute_button);
		muteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				toggleMute();
			}
		});
		fullscreenButton = findViewById(R.id.frn_fullscreen_button);
		fullscreenLiveButton = findViewById(R.id.frn_fullscreen_button_live);
		playbackControls = (FranklyPlaybackControlView) findViewById(R.id.control);

		muteText = findViewById(R.id.frn_text_mute);
		liveText = findViewById(R.id.frn_text_live);
		loadingProgress = findViewById(R.id.frn_progress_bar_loading);
		placeholderImage = (ImageView) findViewById(R.id.frn_image_placeholder);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// only toggle the controls while the video is playing
			if (mPlaybackState == 3) {
				if (video.getType() == 0) {
					if (!pause) {
						playButton.setVisibility(GONE);
						toggleControls();
					}
				} else {
					if(playbackControls.isVisible()) {
						playbackControls.hide();
					} else {
						playbackControls.show();
					}
				}
			}
			// if the video is playing muted, tap to toggle the mute.  make sure the state
			// is properly set so that the un-mute triggers a full play resume
			if (mPlaybackState == 1) {
				pause = false;
				toggleMute();
				setPlaybackState(3);
			}
		}
		// return true so we do not get any additional touch events.
		return true;
	}

	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// video must already be loaded; this dereferences it on every configuration change.
		if (video.getType() == 0) {
			liveText.setVisibility(video.isLive() ? VISIBLE : GONE);
		}
		updateLayout();
	}

	/**
	 * Sets the state of the video player, hiding/showing certain UI elements
	 * @param newState
	 */
	public void setPlaybackState(final int newState) {
		mPlaybackState = newState;
		switch (mPlaybackState) {

			case 0:
				// loading: hide the play button and the mute text, show the loading indicator and the placeholder image
				muteText.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				placeholderImage.setVisibility(View.VISIBLE);
				break;
			case 1:
				// playing muted: show the mute text, hide the play button and the loading indicator
				muteText.setVisibility(VISIBLE);
				playButton.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				placeholderImage.setVisibility(View.GONE);
				break;
			case 2:
				// stopped: display the play button, show the video placeholder image
				muteText.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.GONE);
				placeholderImage.setVisibility(View.VISIBLE);
				break;
			case 3:
				// playing: hide the loading indicator, mute text, and the play button
				muteText.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				placeholderImage.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}


	/**
	 * Loads a video for playback
	 *
	 * @param video    video to be played
	 * @param compact  whether to show the video in the compact mode
	 * @param autoPlay if set to true, the video will start playback on load, otherwise the user must initiate it
	 * @param playLive if set to true, the video starts muted
	 */
	public void load(VideoWrapper video, boolean compact, boolean autoPlay, boolean playLive) {
		loadVideo(video, section, compact, autoPlay, playLive);
	}

	/**
	 * Loads a video for playback
	 *
	 * @param video    video to be played
	 * @param section  section associated with the video
	 * @param compact  whether to show the video in the compact mode
	 * @param autoPlay if set to true, the video will start playback on load, otherwise the user must initiate it
	 * @param playLive if set to true, the video starts muted
	 */
	public void loadVideo(VideoWrapper video, Section section, boolean compact, boolean autoPlay, boolean playLive) {
		this.video = video;
		this.section = section;
		this.compact = compact;
		mPlayWhenReady = autoPlay;

		// do not initialize the video player again while it is playing
		if (mPlaybackState != 3) {
			updateLayout();
			loadPoster(video.getPosterUrl());

			if (handler == null) {
				handler = new Handler();
			}

			AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
				new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
			trackSelector = new DefaultTrackSelector(handler, videoTrackSelectionFactory);

			// The player is created once and reused for later loads until release() clears it.
			if (player == null) {
				player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, new DefaultLoadControl());
				player.setVideoSurfaceView(surfaceView);
			}

			userAgent = Util.getUserAgent(getContext(), getResources().getString(R.string.app_name));

			// The previous video's captions, and a caption download still running for it, are dropped.
			if (subtitleLoader != null) {
				subtitleLoader.cancel(false);
			}
			this.subtitle = null;
			subtitleReady = true;
			if (subtitleLayout != null) {
				subtitleLayout.setCues(null);
			}

			MediaSource mediaSource;
			if (video.getType() == 0) {
				liveText.setVisibility(video.isLive() ? VISIBLE : GONE);
				Uri uri = Uri.parse(video.getUrl());
				mediaSource = new HlsMediaSource(uri, buildDataSourceFactory(true), handler, null);
			} else {
				liveText.setVisibility(View.GONE);

				Uri uri = Uri.parse(video.getUrl());
				String subtitleUrl = CaptionSettings.buildMediaUrl(video.getVideoId());
				mediaSource = new ExtractorMediaSource(uri, buildDataSourceFactory(true), new DefaultExtractorsFactory(), handler, null);

				playbackControls.setPlayer(player);
				player.addListener(this);

				if (!StringUtils.isBlank(subtitleUrl)) {
					subtitleReady = false;
					captionButton = findViewById(R.id.frn_caption_button);
					subtitleLayout = (SubtitleLayout) findViewById(R.id.frn_view_subtitles);
					subtitleLayout.setStyle(CaptionSettings.getCaptionStyle(getContext()));
					subtitleLayout.setFractionalTextSize(CaptionSettings.getCaptionTextSize(getContext()));
					setSubtitleEnabled(CaptionSettings.isCaptionEnabled(getContext()));
					captionButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean enabled = !v.isSelected();
							setSubtitleEnabled(enabled);
							CaptionSettings.setCaptionEnabled(v.getContext(), enabled);
						}
					});

					subtitleLoader = new SubtitleLoader(subtitleUrl);
					AsyncTaskCompat.executeParallel(subtitleLoader);
					// Autoplay never goes through play(), so the caption loop starts here.
					if (mPlayWhenReady) {
						removeCallbacks(subtitleUpdater);
						post(subtitleUpdater);
					}
				}
			}

			// State 0 must be set before prepare, because onRenderedFirstFrame only acts while the
			// state is still 0.
			setPlaybackState(0);
			player.setPlayWhenReady(mPlayWhenReady);
			player.prepare(mediaSource);
			// Resumes from the stored position, which FullscreenClickListener sets and which is
			// reset to 0 when playback ends.
			player.seekTo(this.video.getPosition());
			player.setVideoListener(this);

			if (mPlayWhenReady && playerManager != null) {
				playerManager.onPlaybackStarted(this);
			}

			// playLive starts playback muted. This runs after the player exists so the volume is
			// applied to it.
			setMute(playLive);

			Log.i(TAG, "Player initialized");
		}

	}

	private void loadPoster(String url) {
		if (!TextUtils.isEmpty(url)) {
			picasso.load(url).into(placeholderImage);
		}
	}

	/**
	 * Plays the video
	 */
	public void play() {
		// play() does nothing while captions are still downloading. subtitleReady goes false when
		// a caption load starts and back to true in onSubtitleLoaded, even when the download or
		// parse failed.
		if (player != null && subtitleReady) {
			player.setPlayWhenReady(true);
			mPlayWhenReady = true;
			// Removing before posting keeps repeated play() calls from running several updater
			// loops at once.
			removeCallbacks(subtitleUpdater);
			post(subtitleUpdater);
		}
	}

	/**
	 * Pauses the video
	 */
	private void pause() {
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	/**
	 * Resets the player to allow attaching new videos for playback
	 */
	public void release() {
		Log.i(TAG, "Player released");
		if (player != null) {
			player.release();
		}
		removeCallbacks(subtitleUpdater);
		player = null;
		trackSelector = null;
		fragment = null;
		// State 2 shows the play button. Since the state is no longer 3, the next tap reloads the
		// video into a new player.
		setPlaybackState(2);
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
		if (video.getType() == 1) {
			fullscreenButton.setVisibility(VISIBLE);
			fullscreenLiveButton.setVisibility(GONE);
			fullscreenButton.setOnClickListener(new FullscreenClickListener());
		} else {
			fullscreenLiveButton.setVisibility(VISIBLE);
			fullscreenButton.setVisibility(GONE);
			fullscreenLiveButton.setOnClickListener(new FullscreenClickListener());
		}
	}

	public void hideFullscreenButton() {
		if (video.getType() == 1) {
			fullscreenButton.setVisibility(GONE);
		} else {
			fullscreenLiveButton.setVisibility(GONE);
		}
	}

	public void setPlayerManager(PlaybackCallback manager) {
		playerManager = manager;
	}

	@Override
	public void onLoadingChanged(final boolean isLoading) { }

	@Override
	public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
		// check for video end
		if (playbackState == ExoPlayer.STATE_ENDED) {
			// On end, the position resets so the next load starts from the beginning.
			setPlaybackState(2);
			video.setPosition(0);
			if (playerManager != null) {
				playerManager.onPlaybackEnded(video.getUrl());
			}
		}
	}

	@Override
	public void onTimelineChanged(final Timeline timeline, final Object manifest) { }

	@Override
	public void onPlayerError(final ExoPlaybackException e) { }

	@Override
	public void onPositionDiscontinuity() { }

	/**
	 * Adjusts the video player's layout to fit the current device orientation
	 */
	private void updateLayout() {
		boolean portrait = getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_PORTRAIT;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) liveText.getLayoutParams();
		Resources r = getResources();
		// use device independent pixels instead of pixels, so this library can be used across multiple devices and resolutions
		int margin10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
		LayoutParams params;
		// outside compact mode in portrait, the video fills the width at the video height
		if (portrait && !compact) {
			int height = ViewUtils.getVideoHeight();
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else if (!compact) {
			float width = ViewUtils.getScreenHeight();
			// The 16:9 box takes its width from ViewUtils.getScreenHeight(). For example, 1080
			// gives a height of 1080 * 9 / 16 = 607.5, which is truncated to 607.
			params = new FrameLayout.LayoutParams((int) width, (int) (width * 9 / 16));
		} else if (portrait) {
			// in compact portrait mode the live text gets a margin
			int height = ViewUtils.getVideoHeight();
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			lp.setMargins(margin10, margin10, 0, 0);
		} else {
			// in compact landscape mode the live text and the controls get a margin
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// 60 dp left margin for the live text. At a density of 2.0 this is 120 px.
			lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics()), margin10, 0, 0);
			((FrameLayout.LayoutParams) ((RelativeLayout) findViewById(R.id
																			  .frn_layout_controls)).getLayoutParams()).setMargins(0, margin10, 0, 0);
		}

		params.gravity = Gravity.CENTER;
		rootLayout.setLayoutParams(params);
	}


	/**
	 * Toggles UI elements on the video
	 */
	private void toggleControls() {
		// Clearing the pending hide first restarts the 2500 ms auto-hide on every toggle.
		handler.removeCallbacks(hideButtonsRunnable);
		if (pauseButton.getVisibility() == View.VISIBLE) {
			pauseButton.setVisibility(View.GONE);
			muteButton.setVisibility(View.GONE);
		} else {
			pauseButton.setVisibility(View.VISIBLE);
			muteButton.setVisibility(View.VISIBLE);
			handler.postDelayed(hideButtonsRunnable, 2500);
		}
	}

	/**
	 * Toggles video mute on/off
	 */
	private void toggleMute() {
		setMute(!mute);
	}

	/**
	 * Sets mute value
	 */
	private void setMute(boolean mute) {
		this.mute = mute;
		// The mute button is selected when sound is on.
		muteButton.setSelected(!mute);
		if (player != null) {
			// Volume is either 0 (muted) or 1 (full).
			player.setVolume(mute ? 0f : 1f);
		}
	}

	/**
	 * Returns a new DataSource factory.
	 *
	 * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
	 *                          DataSource factory.
	 * @return A new DataSource factory.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		// Every data source shares the one static bandwidth meter.
		DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
		DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
		return new DefaultDataSourceFactory(getContext(), bandwidthMeter,
			dataSourceFactory);
	}

	@Override
	public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) { }

	@Override
	public void onRenderedFirstFrame() {
		if (mPlaybackState == 0) {
			// Autoplay picks 1 when muted and 3 when not; without autoplay the view goes to 2 and
			// shows the play button. Because this runs only in state 0, analytics are tracked once
			// per load.
			setPlaybackState(mPlayWhenReady ? mute ? 1 : 3 : 2);
			// section is dereferenced here, so loadVideo must have received a non-null section
			// before the first frame renders.
			String sectionName = !TextUtils.isEmpty(section.title) ? section.title : "unknown";
			AnalyticsTracker.trackViewVideo("video",
											getAutoPlayType(section),
											String.valueOf(video.getVideoId()),
											sectionName);
		}
	}

	@Override
	public void onVideoTracksDisabled() { }

	public void setSubtitleEnabled(boolean enabled) {
		subtitleLayout.setVisibility(enabled ? VISIBLE : GONE);
		captionButton.setSelected(enabled);
	}

	public boolean isLive() {
		return video.getType() == 0;
	}

	public VideoTimestamp getTimestamp() {
		// Without a video or player, this returns an empty URL at position 0.
		return video != null && player != null
			? new VideoTimestamp(video.getUrl(), player.getCurrentPosition())
			: new VideoTimestamp("", 0);
	}

	private class SubtitleLoader extends AsyncTask<Void, Void, Subtitle> {

		private final String url;

		SubtitleLoader(String url) {
			this.url = url;
		}

		@Override
		protected Subtitle doInBackground(Void... params) {
			Subtitle subtitle = null;
			try {
				byte[] content = HttpFetcher.fetchBytes(url);
				// A null response leaves the subtitle null, just like an IOException. Either way
				// onSubtitleLoaded still marks subtitles ready.
				if (content != null) {
					TtmlParser ttmlParser = new TtmlParser();
					subtitle = ttmlParser.parse(content, 0, content.length);
				}
			} catch (IOException e) {
				Log.d(TAG, "Failed to download subtitle.", e);
			}
			return subtitle;
		}

		@Override
		protected void onPostExecute(Subtitle subtitle) {
			onSubtitleLoaded(subtitle);
		}

		protected void onSubtitleLoaded(Subtitle subtitle) {
			subtitleReady = true;
			FranklyVideoView.this.subtitle = subtitle;
			// INVISIBLE rather than GONE keeps the caption button's space in the layout when there
			// are no captions.
			captionButton.setVisibility(FranklyVideoView.this.subtitle != null ? VISIBLE : View.INVISIBLE);
		}
	}

	public interface PlaybackCallback {

		void onPlaybackStarted(FranklyVideoView v);

		void onPlaybackEnded(String videoUrl);
	}

	private class FullscreenClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clips continue in fullscreen from the current position; live streams, and a clip
			// whose player release() cleared, start at 0.
			video.setPosition(video.getType() == 1 && player != null
								  ? player.getCurrentPosition() : 0);
			Intent intent = FranklyExoVideoActivity.createIntent(getContext(), video, section);
			// Fullscreen opens only after setFragment; release() clears the fragment until the row
			// is bound or attached again. The result comes back to that fragment with request code 200.
			if (fragment != null) {
				fragment.startActivityForResult(intent, 200);
			}
		}
	}

	public static class VideoTimestamp implements Parcelable {

		public static final Creator<VideoTimestamp> CREATOR = new Creator<VideoTimestamp>() {

			@Override
			public VideoTimestamp createFromParcel(final Parcel source) {
				return new VideoTimestamp(source);
			}

			@Override
			public VideoTimestamp[] newArray(final int size) {
				return new VideoTimestamp[size];
			}
		};
		public String url;
		public long position;

		public VideoTimestamp(String url, long position) {
			this.url = url;
			this.position = position;
		}

		protected VideoTimestamp(Parcel in) {
			this.url = in.readString();
			this.position = in.readLong();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeString(this.url);
			dest.writeLong(this.position);
		}
	}

	public static class VideoWrapper implements Parcelable {

		public static final Creator<VideoWrapper> CREATOR = new Creator<VideoWrapper>() {

			@Override
			public VideoWrapper createFromParcel(final Parcel source) {
				return new VideoWrapper(source);
			}

			@Override
			public VideoWrapper[] newArray(final int size) {
				return new VideoWrapper[size];
			}
		};
		private String url;
		private int type;
		private String posterUrl;
		private long position = 0;
		private boolean live;
		private int videoId;

		/**
		 * Reads must follow the same order as writeToParcel: url, type, posterUrl, position, live,
		 * videoId.
		 */
		protected VideoWrapper(Parcel in) {
			this.url = in.readString();
			this.type = in.readInt();
			this.posterUrl = in.readString();
			this.position = in.readLong();
			// live travels as an int, 1 for true and 0 for false.
			this.live = in.readInt() == 1;
			this.videoId = in.readInt();
		}

		/**
		 * A LiveStream becomes type 0 with videoId 0; any other item becomes type 1 with its clip
		 * id. posterUrl holds an image URL that loadVideo passes to loadPoster.
		 */
		public VideoWrapper(VideoItem item) {
			if (item instanceof LiveStream) {
				LiveStream liveStream = (LiveStream) item;
				url = liveStream.streamUri;
				type = 0;
				posterUrl = liveStream.sourceUrl;
				live = liveStream.live;
				videoId = 0;
			} else {
				// The clip stream URL is chosen by the connection type at the time of wrapping,
				// not at playback.
				url = item.getStreamUrl(NetworkUtils.isWifiConnected());
				type = 1;
				posterUrl = item.getThumbnail() != null ? item.getThumbnail().getUrl() : null;
				live = false;
				videoId = item.getClipId() != null ? item.getClipId() : 0;
			}
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeString(this.url);
			dest.writeInt(this.type);
			dest.writeString(this.posterUrl);
			dest.writeLong(this.position);
			dest.writeInt(this.live ? 1 : 0);
			dest.writeInt(this.videoId);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getUrl() {
			return url;
		}

		public int getType() {
			return type;
		}

		public String getPosterUrl() {
			return posterUrl;
		}

		public long getPosition() {
			return position;
		}

		public void setPosition(long position) {
			this.position = position;
		}

		public boolean isLive() {
			return live;
		}

		public int getVideoId() {
			return videoId;
		}
	}

	/**
	 * The checks run in priority order: livestream, then stream, then feed. A section without
	 * video config gives "unknown".
	 */
	public String getAutoPlayType(Section s) {
		Section.Video v = s.video;

		if (v != null && v.hasLivestream()) {
			return "auto_play_live_stream";
		}

		if (v != null && v.hasStream()) {
			return "auto_play_stream";
		}

		if (v != null && v.hasFeed()) {
			return "auto_play_feed";
		}

		return "unknown";
	}

}
