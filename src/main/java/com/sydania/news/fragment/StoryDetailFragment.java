/*
 * Shows one news story as a RecyclerView list inside a fragment that takes its story link, section
 * and guid from its arguments. The story is looked up in ArticleCache or fetched by StoryLoadTask,
 * and the result goes to StoryAdapter. The adapter turns an article into typed rows: a media
 * slideshow, a header, optional widget images, and the HTML body in a WebView, followed by
 * recommendation rows once the body finishes loading. The adapter also owns the lazily inflated
 * video player and its ads controller. The fragment's visibility hint drives loading, analytics,
 * pausing and resuming of video and WebViews, and the auto-hiding banner.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.ads.video.ImaAdsController;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.RecommendationConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleCache;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.widget.CirclePageIndicator;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoPlayer;
import com.sydania.news.widget.OBCustomTextView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.WidgetSlideshowView;
import com.sydania.news.R;
import com.fentario.OBSDK.Fentario;
import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.model.RecommendationsResponse;
import com.fentario.OBSDK.widget.WidgetCallback;
import com.fentario.OBSDK.widget.WidgetIdentifier;
import com.fentario.OBSDK.widget.WidgetUtils;
import com.squareup.picasso.Picasso;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.nio.charset.StandardCharsets;

/**
 * Build instances through newInstance so that onCreate finds the argument keys it reads. The
 * default constructor must stay public and empty so the framework can recreate the fragment.
 */
public final class StoryDetailFragment extends Fragment {
    private final static String TAG = StoryDetailFragment.class.getSimpleName();
    /**
     * Request code shared by both slideshow holders when they start ImageSlideShowActivity through
     * the fragment. onActivityResult matches it to move the header slideshow to the page the
     * viewer ended on.
     */
    private final static int REQUEST_SHOW_IMAGE = 1;

    /**
     * Passed to the adapter and used by resolveNameOrDefault as the analytics name when no article
     * is loaded yet, for example when sharing a plain URL story.
     */
    private String storyGuid;


    /**
     * Host activities that implement this receive the links of tapped recommendation rows. If the
     * activity does not implement it, such a tap is only tracked and nothing opens.
     */
    public interface LinkOpener {
        void openLink(String link);
    }

    /**
     * Static, so one template is shared by every instance of this fragment. The StoryAdapter
     * constructor builds it from assets only while it is null. onViewCreated resets it first, so
     * each new view rebuilds it with the current font scale and ad settings, and that rebuild also
     * replaces the template other instances use.
     */
    private static String articleTemplate = null;

    private StoryAdapter adapter;
    private ShareActionProvider shareActionProvider;

    /**
     * Set only when the loaded item is a NewsArticle. It stays null while loading and for plain
     * URL stories, so the share subject and story-view tracking are skipped in those cases.
     */
    private NewsArticle article;
    /**
     * Used as the ArticleCache key, the URL given to StoryLoadTask, and the text of the share
     * intent.
     */
    private String storyLink;

    private RecyclerView recyclerView;

    //video in the story
    private ViewStub videoStub;
    /**
     * Last nonzero player position recorded by pauseVideo. resumeVideo seeks back to it, and it
     * survives recreation through onSaveInstanceState and onActivityCreated.
     */
    private int stopPosition = 0;

    private View loadingView;

    /**
     * Null unless the config has a banner ad with autoHideBanner set. The same instance is handed
     * to the adapter so the JavaScript bridge can refresh the banner when a page reports inline
     * ads.
     */
    private AutoHideToolbarListener scrollListener;

    private Section section;

    /**
     * Lets onStart trigger the first load only once per instance. setUserVisibleHint still calls
     * loadStory every time the page becomes visible, whatever this flag holds.
     */
    private boolean hasLoadedStory;

    /**
     * A null argument just leaves the matching field null; onCreate reads the same three keys
     * back. Section travels as a Parcelable.
     */
    public static StoryDetailFragment newInstance(String link, Section section, String storyGuid) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("story_link", link);
        args.putParcelable("section", section);
        args.putString("story_guid", storyGuid);
        fragment.setArguments(args);
        return fragment;
    }

    public StoryDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and install the share action.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            storyLink = bundle.getString("story_link");
            section = bundle.getParcelable("section");
            storyGuid = bundle.getString("story_guid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated layout must contain the recycler view, loading view and video stub ids that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.frn_fragment_detailed_story, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.frn_recycler_view);
        loadingView = view.findViewById(R.id.frn_loading_view);

        // Rebuild the article template
        articleTemplate = null;

        // Initialize banner scroll listener
        scrollListener = null;
        // The config is read once per view creation. When the banner is absent or auto-hide is
        // off, scrollListener stays null, and every later updateToolbar call site skips itself.
        AppConfig config = AppConfigManager.getInstance().getConfig();
        Advertising ads = config.advertising;
        if (ads != null) {
            Advertising.BannerAd bannerAd = ads.bannerAd;
            if (ads.hasBannerAd() && bannerAd.autoHideBanner) {
                scrollListener = new AutoHideToolbarListener();
                recyclerView.addOnScrollListener(scrollListener);
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads the activity's assets and resources in its constructor, so it is
        // created only once a view exists. It also builds the static template here, which is why
        // the reset comes before it.
        adapter = new StoryAdapter(this, section, storyGuid, scrollListener);
        recyclerView.setAdapter(adapter);
        // The impression listener is attached whatever the banner configuration is; it does
        // nothing until recommendation rows exist.
        recyclerView.addOnScrollListener(new OutbrainImpressionListener());

        videoStub = (ViewStub) view.findViewById(R.id.frn_video_player_stub);
        // The stub is only stored here. The adapter inflates it the first time a video item is
        // tapped.
        adapter.setVideoStub(videoStub);
        // The current hint is pushed to the adapter because the WebView progress callback checks
        // it before starting the recommendations load.
        adapter.setUserVisible(getUserVisibleHint());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the position lets resumeVideo seek to where pauseVideo stopped before the
            // fragment was recreated.
            stopPosition = savedInstanceState.getInt("stopPosition", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pages created off-screen wait here; their first load comes from setUserVisibleHint(true)
        // instead.
        if (!hasLoadedStory && getUserVisibleHint()) {
            hasLoadedStory = true;
            loadStory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeVideo only seeks the player and resumes the WebViews; it does not start playback.
        resumeVideo();
    }

    /**
     * The framework may call this before onViewCreated. In that case adapter and scrollListener
     * are still null, the adapter branch is skipped, pauseVideo and resumeVideo return early, and
     * trackStoryView finds no article.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (scrollListener != null) {
            scrollListener.updateToolbar();
        }

        if (adapter != null) {
            adapter.setUserVisible(isVisibleToUser);
            if (isVisibleToUser) {
                // This runs on every show. With a cached article it rebuilds all rows through
                // setArticle, which also starts a new ArticleLoadTask each time.
                loadStory();
            }
            else {
                // exitFullscreen empties the adapter's rows when the page is hidden; they come
                // back on the next visible loadStory.
                exitFullscreen();
            }
        }

        if (!isVisibleToUser) {
            pauseVideo(false);
        }
        else {
            resumeVideo();
        }

        // Called on every visibility change, but trackStoryView itself requires the page to be
        // visible and an article to be loaded.
        trackStoryView();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SHOW_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // set current image as result
                        Bundle extras = data.getExtras();
                        // The viewer's index counts image items only. setCurrentPage adds one when
                        // the header slideshow starts with a video page.
                        int pageIndex = extras.getInt("current_page_index", 0);
                        adapter.setCurrentPage(pageIndex);
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The player's fullscreen state follows the new orientation. An active player in landscape
        // goes fullscreen. An active player in portrait stays fullscreen only if it was in
        // portrait fullscreen. Anything else is windowed. Example: active player rotated to
        // portrait with isPortraitFullscreen false ends up with setFullscreenMode(false).
        FranklyVideoPlayer videoPlayer = adapter.getVideoPlayer();
        if (videoPlayer != null) {
            videoPlayer.setIsPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            if (videoPlayer.isActive() && !videoPlayer.isPortrait()) {
                videoPlayer.setFullscreenMode(true);
            } else if (videoPlayer.isActive() && videoPlayer.isPortrait() && videoPlayer.isPortraitFullscreen()) {
                videoPlayer.setFullscreenMode(true);
            } else {
                videoPlayer.setFullscreenMode(false);
            }
        }

        // Banner visibility depends on whether video is fullscreen, so it is re-evaluated after
        // rotation.
        if (scrollListener != null) {
            scrollListener.updateToolbar();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stopPosition", stopPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every WebView the adapter ever created is destroyed here, because htmlHolders keeps all
        // HTML holders and never drops any.
        adapter.destroyWebViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.item_actions, menu);

        // Fetch and store ShareActionProvider
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        shareActionProvider.setOnShareTargetSelectedListener(new ShareTargetListener());
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_share) {
            // Returning true stops the superclass from handling the share item as well.
            shareStory();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Takes one of three paths. A cached article is shown at once and the loading view is hidden.
     * A cached non-article becomes a single URL row. A cache miss starts StoryLoadTask on the
     * parallel executor, which shows the loading view and ends in the same adapter calls.
     */
    private void loadStory() {
        NewsItem item = ArticleCache.getInstance().findItem(storyLink);

        if (item instanceof NewsArticle) {
            // Display the story now
            article = (NewsArticle) item;
            adapter.setArticle(article);
            loadingView.setVisibility(View.GONE);
        }
        else if (item != null) {
            // Not an article, just load the URL
            adapter.addUrlHolder(storyLink);
        }
        else {
            // Haven't tried to load this yet
            AsyncTaskCompat.executeParallel(new StoryLoadTask(storyLink));
        }
    }

    private void exitFullscreen() {
        // Only the rows are cleared here; the video player's fullscreen mode is left as it is.
        adapter.clearItems();
    }

    private String getSectionName() {
        // "unknown" is the section label sent to analytics when the fragment has no section.
        return (section != null) ? section.title : "unknown";
    }

    private void shareStory() {
        // Stays null when no article is loaded or it has no title; the subject extra is then left
        // out.
        String title = null;

        // Create the share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (article != null && (title = article.getTitle()) != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (storyLink != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, storyLink);
        }

        // Set the ShareActionProvider intent
        if (shareActionProvider != null) {
            // Before onCreateOptionsMenu runs, the provider is null and the intent is not attached
            // anywhere, but the share is still tracked below.
            shareActionProvider.setShareIntent(shareIntent);
        }

        String name = AnalyticsTracker.resolveNameOrDefault(article, storyGuid);
        AnalyticsTracker.trackShareView("story", getSectionName(), name);
    }

    private void trackStoryView() {
        // Don't track views on prerendered fragments
        if (getUserVisibleHint() && section != null && article != null) {
            String name = AnalyticsTracker.resolveName(article);
            AnalyticsTracker.trackViewStory(section.title, name, article.getTitle());
        }
    }

    /**
     * Public so the host can call it. With no player yet, only the WebViews are resumed.
     */
    public void resumeVideo() {
        if (adapter == null) {
            return;
        }

        FranklyVideoPlayer videoPlayer = adapter.getVideoPlayer();
        if (videoPlayer != null) {
            // Seeks to 0 when pauseVideo has never recorded a position.
            videoPlayer.seekTo(stopPosition);
        }

        List<StoryAdapter.HtmlContentHolder> htmlHolders = adapter.getHtmlHolders();
        if (htmlHolders != null) {
            for (int i = 0; i < htmlHolders.size(); i++) {
                StoryAdapter.HtmlContentHolder holder = htmlHolders.get(i);
                if (holder.webView != null) {
                    holder.webView.onResume();
                }
            }
        }
    }

    /**
     * Evaluating contentCompleted calls completeAds when the header holder has a controller. That
     * call tells the ads controller the content is complete, suspends the player and stores the
     * result in adCompleted. It happens on every pause, before the position is read.
     */
    public void pauseVideo(boolean stopVideo) {
        if (adapter == null) {
            return;
        }

        FranklyVideoPlayer videoPlayer = adapter.getVideoPlayer();
        if (videoPlayer != null) {
            boolean contentCompleted = adapter.headerHolder != null && adapter.headerHolder.playerController != null && adapter.headerHolder.playerController.completeAds();
            int currentPosition = videoPlayer.getCurrentPosition();
            // A zero position keeps the previous value. Example: paused at 42000, then the
            // suspended player reports 0, and stopPosition stays 42000.
            if (currentPosition != 0) {
                stopPosition = currentPosition;
            }

            // togglePlayPause flips the state, so it is called only while playing; calling it
            // otherwise would start playback.
            if (videoPlayer.isPlaying()) {
                videoPlayer.togglePlayPause();
            }

            // Once hidden and inactive, the next tap on a video item takes play()'s hidden-player
            // branch instead of toggling.
            if (stopVideo || contentCompleted) {
                videoPlayer.setVisibility(View.GONE);
                videoPlayer.setIsActive(false);
            }
        }

        List<StoryAdapter.HtmlContentHolder> htmlHolders = adapter.getHtmlHolders();
        if (htmlHolders != null) {
            for (int i = 0; i < htmlHolders.size(); i++) {
                StoryAdapter.HtmlContentHolder holder = htmlHolders.get(i);
                if (holder.webView != null) {
                    holder.webView.onPause();
                }
            }
        }
    }

    /**
     * Public hook for the host to leave fullscreen without touching the rows.
     */
    public void exitFullscreenMode() {
        if (adapter != null && adapter.getVideoPlayer() != null) {
            adapter.getVideoPlayer().setFullscreenMode(false);
        }
    }

    /**
     * Re-evaluates the activity's banner on every scroll, and also after visibility changes,
     * rotation, and inline-ad reports from the JavaScript bridge.
     */
    private class AutoHideToolbarListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateToolbar();
        }

        public void updateToolbar() {
            // Only hide for sections that have ads
            if (section != null && !section.shouldShowAds()) {
                return;
            }

            // Only BaseActivity hosts expose a banner, and pages that are not visible leave the
            // shared banner alone.
            if (!(getActivity() instanceof BaseActivity) || !getUserVisibleHint()) {
                return;
            }

            FranklyVideoPlayer videoPlayer = adapter.getVideoPlayer();
            boolean isVideoFullScreen = false;
            // Uses the same fullscreen test as onConfigurationChanged (portrait fullscreen, or
            // landscape) but ignores whether the player is active.
            if (videoPlayer != null && (videoPlayer.isPortraitFullscreen() || !videoPlayer.isPortrait())) {
                isVideoFullScreen = true;
            }

            BaseActivity baseActivity = (BaseActivity) getActivity();
            View bannerLayout = baseActivity.getBannerView();

            boolean hasInlineAds = adapter.hasInlineAds();
            // The banner is hidden while video is fullscreen or while an inline ad in the body
            // overlaps the visible area.
            int bannerVisibility = isVideoFullScreen || hasInlineAds ? View.GONE : View.VISIBLE;
            // Animating only when the visibility actually changes keeps repeated scroll events
            // from restarting the animation.
            if (bannerLayout != null && bannerLayout.getVisibility() != bannerVisibility) {
                // The animation is chosen only by whether inline ads are visible: slide out down
                // with inline ads, slide in up otherwise.
                Animation adjustPositionAnimation = AnimationUtils.loadAnimation(recyclerView.getContext(),
                        hasInlineAds ? R.anim.frn_slide_out_down : R.anim.frn_slide_in_up);
                bannerLayout.startAnimation(adjustPositionAnimation);
                bannerLayout.setVisibility(bannerVisibility);
            }
        }
    }

    private class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {
        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
            // A fixed set of package names maps to the tracking labels used below; any other
            // package is reported as "other".
            String method = "other";
            String packageName = intent.getComponent().getPackageName();
            if (packageName.equals("com.facebook.katana")) {
                method = "facebook";
            } else if (packageName.equals("com.twitter.android")) {
                method = "twitter";
            } else if (packageName.equals("com.android.email") || packageName.equals("com.google.android.gm") || packageName.equals("com.google.android.apps.inbox")) {
                method = "email";
            }

            String name = AnalyticsTracker.resolveNameOrDefault(article, storyGuid);
            AnalyticsTracker.trackShareSelect(method, "story", getSectionName(), name);
            return false;
        }
    }

    /**
     * Static nested class, so it reaches the fragment only through its fragment field. Its inner
     * holders and controllers share the adapter's player, ads flags, ads controller and
     * recommendations loader.
     */
    private static class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Static values set by the constructor from brand customization. Without it they keep
         * whatever an earlier adapter set, or 0. Header holders read them when created.
         */
        private static int categoryBackgroundColor;
        private static int categoryTextColor;

        /**
         * Invoked at the end of closePlayer, after the player is hidden and the ads are completed.
         */
        private interface PlayerCloseListener {
            void onClosed();
        }

        /**
         * Created for each tap on a video page. It drives the adapter's single shared player,
         * handles the exit button, and reacts to end-of-ad and end-of-content callbacks.
         */
        private class VideoPlayerController implements View.OnClickListener, FranklyVideoPlayer.OnContentCompleteListener {
            private final Section section;
            private final VideoItem video;
            private PlayerCloseListener exitListener;
            private View exitButton;

            public VideoPlayerController(Section section, VideoItem video) {
                this.section = section;
                this.video = video;
            }

            public void start(PlayerCloseListener exitListener) {
                this.exitListener = exitListener;
                play();
            }

            /**
             * Handles three player states. With no player yet, it inflates and configures one. If
             * the player exists but is hidden, it shows it and resumes or restarts. If the player
             * is already visible, it just toggles play and pause.
             */
            private void play() {
                // The stream is chosen by the current Wi-Fi state; the caption URL is built from
                // the clip id.
                String clipUrl = video.getStreamUrl(NetworkUtils.isWifiConnected());
                String captionUrl = CaptionSettings.buildMediaUrl(video.getClipId());

                if (videoPlayer == null) {
                    // The stub gets the video height before inflating, because the inflated view
                    // takes over the stub's layout params.
                    int height = ViewUtils.getVideoHeight();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    videoStub.setLayoutParams(params);

                    videoPlayer = (FranklyVideoPlayer) videoStub.inflate();
                    videoPlayer.setHideExitButtonListener(new FranklyVideoPlayer.HideExitButtonListener() {
                        @Override
                        public void onHideExit() {
                            setExitHidden(false);
                        }
                    });

                    // The exit button is hidden while an ad plays. The player's
                    // HideExitButtonListener brings it back.
                    exitButton = videoPlayer.findViewById(R.id.frn_exit_button);
                    exitButton.setOnClickListener(this);
                    videoPlayer.setFullscreenButtonEnabled(true);

                    adContainer = (ViewGroup) videoPlayer.findViewById(R.id.frn_video_container);
                    videoPlayer.setVideoViewCallbacks();
                    videoPlayer.setIsPortrait(StoryAdapter.this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                    videoPlayer.setOnContentCompleteListener(this);

                    // Created once, together with the player, and reused by every later ad request
                    // in this adapter.
                    imaAdsController = new ImaAdsController(activity, videoPlayer, adContainer);
                    // Ads go first only while ads are enabled and contentCompleted is still false;
                    // otherwise the content plays directly with the exit button shown.
                    if (adsEnabled && !contentCompleted) {
                        imaAdsController.requestAds(vastUrl, clipUrl, captionUrl);
                        setExitHidden(true);
                    } else {
                        videoPlayer.playVideo(clipUrl, captionUrl);
                        setExitHidden(false);
                    }

                    String name = (section != null) ? section.title : "unknown";
                    AnalyticsTracker.trackSelectVideoDefault("story", name, AnalyticsTracker.resolveName(video));

                    final String trackingSection = name;
                    videoPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
                        // The first prepare with ads enabled is counted as the pre-roll ad view,
                        // and every later prepare as a content view. Example: ads enabled, first
                        // onPrepared tracks an ad view and sets the flag; the second tracks the
                        // video view. With ads disabled, every prepare tracks the video.
                        boolean prerollStarted = false;

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            if (prerollStarted || !adsEnabled) {
                                AnalyticsTracker.trackViewVideo("story", trackingSection,
                                        AnalyticsTracker.resolveName(video), video.getTitle());
                            } else {
                                AnalyticsTracker.trackViewAd("pre_roll_video_ad", "dfp", vastUrl);
                                prerollStarted = true;
                            }
                        }
                    });
                } else if (videoPlayer.getVisibility() != View.VISIBLE) {
                    videoPlayer.setVisibility(View.VISIBLE);
                    // After an ad has completed, a new ad request starts the sequence again;
                    // otherwise toggling resumes the paused playback.
                    if (adsEnabled && !contentCompleted) {
                        if (adCompleted) {
                            imaAdsController.requestAds(vastUrl, clipUrl, captionUrl);
                        } else {
                            videoPlayer.togglePlayPause();
                        }
                        setExitHidden(true);
                    } else {
                        videoPlayer.playVideo(clipUrl, captionUrl);
                        setExitHidden(false);
                    }
                } else {
                    videoPlayer.togglePlayPause();
                }

                // Marking the player active makes SlideshowHolder ignore further video taps and
                // lets onConfigurationChanged keep fullscreen. In landscape it goes fullscreen
                // right away.
                videoPlayer.setIsActive(true);
                if (!videoPlayer.isPortrait()) {
                    videoPlayer.setFullscreenMode(true);
                }
            }

            public void setExitHidden(boolean hide) {
                if (exitButton != null) {
                    if (hide) {
                        exitButton.setVisibility(View.GONE);
                    }
                    else {
                        exitButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            /**
             * Besides returning the controller's result, this stores it in adCompleted and
             * suspends the player. pauseVideo relies on those side effects too.
             */
            private boolean completeAds() {
                adCompleted = imaAdsController.completeContent();
                videoPlayer.suspend();

                return adCompleted;
            }

            /**
             * The order matters. Playback is stopped before hiding, fullscreen is left before
             * deactivating, ads are completed, and only then is the listener told, so the
             * slideshow's paging comes back last.
             */
            private void closePlayer() {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.togglePlayPause();
                }
                videoPlayer.setVisibility(View.GONE);
                videoPlayer.setFullscreenMode(false);
                videoPlayer.setIsActive(false);

                completeAds();

                if (exitListener != null) {
                    exitListener.onClosed();
                }
            }


            @Override
            public void onComplete(boolean adEnded) {
                if (adEnded) {
                    contentCompleted = true;
                } else {
                    closePlayer();
                }
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.frn_exit_button) {
                    closePlayer();
                }
            }
        }

        /**
         * Shows the widget images that ArticleLoadTask inserts as their own row; tapping opens the
         * full-screen viewer.
         */
        private class WidgetSlideshowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final WidgetSlideshowView slideshowView;
            public final CirclePageIndicator pageIndicator;
            protected List<NewsArticle.Image> images;

            public WidgetSlideshowHolder(View view, ViewGroup parent) {
                super(view);
                slideshowView = (WidgetSlideshowView) view.findViewById(R.id.frn_widget_slideshow_view);
                pageIndicator = (CirclePageIndicator) view.findViewById(R.id.frn_page_indicator);
                slideshowView.setOnClickListener(this);
                ViewGroup.LayoutParams layoutParams = slideshowView.getLayoutParams();
                // Height is 9/16 of the parent width, using integer math. Example: parent 1080
                // gives 1080*9/16 = 607.
                layoutParams.height = ((parent.getWidth() * 9 / 16));

                slideshowView.setLayoutParams(layoutParams);
                pageIndicator.setRecyclerView(slideshowView);
            }

            public void bindImages(List<NewsArticle.Image> images) {
                this.images = images;
                slideshowView.setWnImages(images);
                pageIndicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View view) {
                // The midpoint of the clicked view's bounds picks the child under it, and that
                // child's adapter position becomes the starting page.
                int left = view.getLeft();
                int right = view.getRight();
                int x = (left + right) / 2;
                int top = view.getTop();
                int bottom = view.getBottom();
                int y = (top + bottom) / 2;
                View childUnderView = slideshowView.findChildViewUnder(x, y);
                int adapterPosition = slideshowView.getChildAdapterPosition(childUnderView);
                int itemCount = images.size();
                List<SlideshowView.Item> items = new ArrayList<>(itemCount);
                for (int i = 0; i < itemCount; i++) {
                    NewsArticle.Image image = images.get(i);
                    // Every image is converted, not just the tapped one, so the viewer can page
                    // through them all; type 0 marks them as image items.
                    items.add(new SlideshowView.Item(0, image.getUrl(), null, image.getTitle(), image.getCaption(), image.getCredit()));
                }

                String name = (section != null) ? section.title : "unknown";
                AnalyticsTracker.trackSelectImage("story", name, Uri.decode(items.get(adapterPosition).getUrl()), "tap");
                Intent intent = ImageSlideShowActivity.createIntent(view.getContext(), name, items, adapterPosition);


                // Started through the fragment so the result reaches the fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, REQUEST_SHOW_IMAGE);
            }
        }

        /**
         * Set whenever a media row is bound. pauseVideo reads its controller, and setCurrentPage
         * uses it to sync the page.
         */
        public SlideshowHolder headerHolder;

        /**
         * Media row for view types 1–3. When the story has a video, the video page is item 0 with
         * type 1 and the images follow.
         */
        private class SlideshowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final SlideshowView slideshowView;
            public final CirclePageIndicator pageIndicator;
            public VideoPlayerController playerController;
            protected List<SlideshowView.Item> items;
            private boolean startsWithVideo = false;

            public SlideshowHolder(View view) {
                super(view);
                slideshowView = (SlideshowView) view.findViewById(R.id.frn_view_image_slide_show);
                slideshowView.setOnClickListener(SlideshowHolder.this);
                pageIndicator = (CirclePageIndicator) view.findViewById(R.id.frn_page_indicator);
                pageIndicator.setViewPager(slideshowView.getViewPager());
            }

            public void bind(List<SlideshowView.Item> items) {
                this.items = items;
                // Recorded so image positions can be shifted by one when they are mapped to the
                // image-only list.
                startsWithVideo = items.size() > 0 && items.get(0).getType() == 1;
                slideshowView.setItems(items);

                pageIndicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View v) {
                int selectedPosition = slideshowView.getViewPager().getCurrentItem();
                SlideshowView.Item selectedItem = items.get(selectedPosition);
                int selectedType = selectedItem.getType();
                // A video tap starts a new controller only when no player exists or it is
                // inactive. Paging stays disabled until the controller reports closing, so the
                // pager cannot move off the playing video.
                if (selectedType == 1) {
                    FranklyVideoPlayer videoPlayer = getVideoPlayer();
                    if (videoPlayer == null || !videoPlayer.isActive()) {
                        VideoItem videoItem = selectedItem.getVideo();
                        playerController = new VideoPlayerController(section, videoItem);
                        playerController.start(new PlayerCloseListener() {
                            @Override
                            public void onClosed() {
                                slideshowView.getViewPager().setPagingEnabled(true);
                            }
                        });
                        slideshowView.getViewPager().setPagingEnabled(false);
                    }
                } else {
                    // Only type 0 items go to the viewer. Example: items [video, image, image]
                    // tapped at position 2 open imageItems at index 1.
                    int itemCount = items.size();
                    List<SlideshowView.Item> imageItems = new ArrayList<>(itemCount);
                    for (int j = 0; j < itemCount; j++) {
                        SlideshowView.Item item = items.get(j);
                        if (item.getType() == 0) {
                            imageItems.add(item);
                        }
                    }
                    if (startsWithVideo) {
                        selectedPosition--;
                    }

                    String name = (section != null) ? section.title : "unknown";
                    AnalyticsTracker.trackSelectImage("story", name, imageItems.get(selectedPosition).getUrl(), "tap");
                    Intent intent = ImageSlideShowActivity.createIntent(v.getContext(), name, imageItems, selectedPosition);
                    fragment.startActivityForResult(intent, REQUEST_SHOW_IMAGE);
                }
            }

            public void setCurrentPosition(int index) {
                pageIndicator.setCurrentItem(index);
            }
        }

        /**
         * Pill colors come from the static brand values at creation time. Tapping the pill
         * finishes the hosting activity.
         */
        private class ArticleHeaderHolder extends RecyclerView.ViewHolder {
            public final TextView categoryPill;
            public final TextView titleView;
            public final TextView authorView;
            public final TextView updatedView;
            public final TextView publishedView;

            public ArticleHeaderHolder(View itemView) {
                super(itemView);

                categoryPill = (TextView) itemView.findViewById(R.id.frn_text_category_pill);
                categoryPill.setBackgroundColor(categoryBackgroundColor);
                categoryPill.setTextColor(categoryTextColor);

                titleView = (TextView) itemView.findViewById(R.id.frn_title);
                authorView = (TextView) itemView.findViewById(R.id.frn_author_name);
                updatedView = (TextView) itemView.findViewById(R.id.frn_updated_date);
                publishedView = (TextView) itemView.findViewById(R.id.frn_published_date);

                categoryPill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });
            }
        }

        /**
         * WebView row used for both the templated body (type 6) and plain story URLs (type 7).
         * Scripts are enabled, and the JsBridge lets the page report inline-ad bounds back to the
         * adapter.
         */
        public class HtmlContentHolder extends RecyclerView.ViewHolder {
            public final WebView webView;
            private Runnable loadCallback;
            private int[] inlineAdBounds;

            // Open links from the web view in an external activity
            private final WebViewClient webViewClient = new WebViewClient() {
                // Every navigation is sent out as an ACTION_VIEW intent and counted as an inline
                // ad tap. Returning true keeps the WebView on its current page.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Context context = view.getContext();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        AnalyticsTracker.trackSelectAd("story", "inline_ad", "tap");
                        AnalyticsTracker.trackViewAd("inline_ad", "dfp", adTagUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.frn_error_message_unable_to_open_ad, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Below Lollipop, loaded resources are also scanned. A URL containing "adurl"
                    // is split on "&", and the first part starting with "adurl" loses its first
                    // six characters, the key and the equals sign. Example: "adurl=x" gives "x".
                    if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Context context = view.getContext();
                        if (url.contains("adurl")) {
                            String[] split = url.split("&");
                            for (String aSplit : split) {
                                if (aSplit.startsWith("adurl")) {
                                    url = aSplit.substring(6, aSplit.length());
                                    try {
                                        if (StringUtils.isNoneBlank(url)) {
                                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            AnalyticsTracker.trackSelectAd("story", "inline_ad", "tap");
                                            AnalyticsTracker.trackViewAd("inline_ad", "dfp", adTagUrl);
                                        }
                                        // Loading stops once the parameter is found, even when the
                                        // extracted value is blank.
                                        view.stopLoading();
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(context, R.string.frn_error_message_unable_to_open_ad, Toast.LENGTH_SHORT).show();
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            };

            private final WebChromeClient chromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // When loading completes while the fragment is visible, the load callback
                    // runs. The recommendations loader's started flag makes repeated completions
                    // harmless.
                    if (newProgress == 100) {
                        // Only run this if the fragment is currently visible
                        if (loadCallback != null && userVisible) {
                            loadCallback.run();
                        }
                    }
                }
            };

            public HtmlContentHolder(View itemView) {
                super(itemView);
                webView = (WebView) itemView.findViewById(R.id.frn_web_view);
                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(chromeClient);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Page scripts reach the methods annotated with JavascriptInterface through the
                // global name FrnNative.
                webView.addJavascriptInterface(new JsBridge(), "FrnNative");
            }

            public void setLoadCallback(Runnable runnable) {
                loadCallback = runnable;
            }

            /**
             * The two stored values are used as start and end offsets from the row's top. The ad
             * counts as visible when that span overlaps 0 to the parent height. Example: row top
             * -500 with bounds [300, 600] gives -200 to 100, which is visible.
             */
            public boolean hasVisibleInlineAds() {
                if (inlineAdBounds != null) {
                    ViewGroup parent = (ViewGroup) itemView.getParent();
                    if (parent != null) {
                        int parentHeight = parent.getHeight();
                        int top = itemView.getTop() + inlineAdBounds[0];
                        int bottom = itemView.getTop() + inlineAdBounds[1];

                        return bottom > 0 && parentHeight > top;
                    }
                }

                return false;
            }

            public class JsBridge {
                @JavascriptInterface
                public void onImageClick(String url) {
                }

                @JavascriptInterface
                public void onInlineAdsFound(int width, int height) {
                    // Values are passed in dp; convert to pixels
                    float scale = Resources.getSystem().getDisplayMetrics().density;
                    inlineAdBounds = new int[] { (int) (width * scale), (int) (height * scale) };

                    // Post to the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (toolbarListener != null) {
                                toolbarListener.updateToolbar();
                            }
                        }
                    });
                }
            }
        }

        private static class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * bind passes the header view to Fentario's tracking together with the widget id and page
         * URL.
         */
        private static class RecommendationHeaderHolder extends RecyclerView.ViewHolder {
            public final OBCustomTextView headerView;

            public RecommendationHeaderHolder(View itemView) {
                super(itemView);
                headerView = (OBCustomTextView) itemView.findViewById(R.id.frn_recommendation_header);
            }

            public void bind(String widgetJsId, String url) {
                Fentario.trackHeaderView(headerView, widgetJsId, url);
            }
        }

        private final Fragment fragment;
        private final Activity activity;
        private final Section section;
        private final String storyGuid;
        /**
         * Ordered rows: first holds the view type, second the data bound for it. setArticle,
         * clearItems, addUrlHolder, the recommendations callback and ArticleLoadTask all change it
         * and notify the adapter.
         */
        private final List<Pair<Integer, Object>> items = new ArrayList<>();
        /**
         * Every document from successful fetches is appended here; the impression listener reads
         * the first four.
         */
        private final List<Document> outbrainItems = new ArrayList<>();
        /**
         * Holds every HTML holder created, and none is ever removed. It is used for pause/resume,
         * inline-ad checks and destroyWebViews.
         */
        private final List<HtmlContentHolder> htmlHolders = new ArrayList<>();

        private final LayoutInflater inflater;
        private final Picasso picasso;
        private AutoHideToolbarListener toolbarListener;
        private boolean adsEnabled;
        private boolean userVisible;

        /**
         * Set by the video controllers and shared by all of them in this adapter. contentCompleted
         * stops further ad requests; adCompleted decides between a new ad request and a resume.
         */
        private boolean contentCompleted = false;
        private boolean adCompleted = false;

        private String adTagUrl;

        private ViewGroup adContainer;
        private String vastUrl;

        private ImaAdsController imaAdsController;
        /**
         * Replaced by setArticle and addUrlHolder, and handed to HTML holders when they are bound,
         * so a holder keeps the loader that was current at bind time.
         */
        private Runnable recommendationsLoader;

        private NewsArticle article;

        /**
         * Row count right after the recommendation header is added, which is the index of the
         * first recommendation item. Example: three rows, then the header at index 3, so this is
         * 4.
         */
        private int loadedCount;
        private FranklyVideoPlayer videoPlayer;
        private ViewStub videoStub;


        public StoryAdapter(Fragment fragment, Section section, String storyGuid, AutoHideToolbarListener toolbarListener) {
            this.fragment = fragment;
            // Captured once; used for the inflater, Picasso, assets, resources, finishing, and
            // starting activities.
            this.activity = fragment.getActivity();
            this.section = section;
            this.storyGuid = storyGuid;
            this.toolbarListener = toolbarListener;

            // Content
            inflater = LayoutInflater.from(activity);
            picasso = Picasso.with(activity);

            // Configure content
            AppConfig config = AppConfigManager.getInstance().getConfig();
            BrandCustomization brand = config.brandCustomization;
            if (brand != null) {
                categoryBackgroundColor = brand.primaryBackgroundColorValue;
                categoryTextColor = brand.primaryForegroundColorValue;
            }

            // Configure ads
            Advertising ads = config.advertising;
            if (ads != null) {
                Advertising.VideoAd preRollAd = ads.preRollVideoAd;
                if (preRollAd != null) {
                    vastUrl = preRollAd.vastUrl;
                    // Pre-roll ads need a non-empty VAST URL and a section that shows ads, where a
                    // null section counts as showing them.
                    adsEnabled = !StringUtils.isEmpty(vastUrl) && (section == null || section.shouldShowAds());
                }
            }

            // Built only when the static template is null. The base size 20 is multiplied by the
            // system font scale. Example: fontScale 1.5 gives "30.0", which replaces {{FONT_SIZE}}
            // in the custom CSS.
            if (articleTemplate == null) {
                String fontSize = "20";
                AssetManager assets = activity.getAssets();

                String articleCss = readAsset(assets, "article_web/article.css");
                String articleCustomCss = readAsset(assets, "article_web/android_article.css");

                Configuration configuration = activity.getResources().getConfiguration();
                String s = fontSize.replace("px", "");
                float scaledFontSize = (configuration.fontScale * Float.parseFloat(s));
                fontSize = scaledFontSize + "";

                articleCustomCss = articleCustomCss.replace("{{FONT_SIZE}}", fontSize);

                // The CSS placeholders are filled here. {{body}} and {{dateline}} are left in the
                // template for onBindViewHolder to fill per article.
                StrBuilder builder = new StrBuilder(readAsset(assets, "article_web/FRNArticle.html"))
                        .replaceAll("{{css}}", articleCss)
                        .replaceAll("{{customCss}}", articleCustomCss);

                // Setup inline ads
                if (ads != null && ads.hasInlineAd() && (section == null || section.shouldShowAds()) && ads.getFirstNetwork() != null) {
                    String adFormat = ads.getFirstNetwork().adNetworkKey;
                    int adLocation = ads.inlineAd.inlineLocation;

                    // The section's first ad target wins, then the global one. Example: format
                    // ".../{AD_TARGET}" with target "news" gives ".../news". With no target,
                    // "/{AD_TARGET}" is removed.
                    Advertising.AdTarget firstAdTarget = (section != null) ? section.getFirstAdTarget() : null;
                    String target = (firstAdTarget != null) ? firstAdTarget.target : null;
                    if (TextUtils.isEmpty(target) && ads.getFirstAdTarget() != null) {
                        target = ads.getFirstAdTarget().target;
                    }

                    if (!TextUtils.isEmpty(target)) {
                        adFormat = adFormat.replace("{AD_TARGET}", target);
                    } else {
                        adFormat = adFormat.replace("/{AD_TARGET}", "");
                    }
                    // Kept so the WebView client can report the ad tag with each inline ad tap.
                    adTagUrl = adFormat;

                    if (StringUtils.isNotEmpty(adFormat)) {
                        builder.replaceAll("{{adScript}}", readAsset(assets, "article_web/adplacement.js"))
                                .replaceAll("{{datelineScript}}", readAsset(assets, "article_web/dateline.js"))
                                .replaceAll("{{adLocation}}", String.valueOf(adLocation))
                                .replaceAll("{{adTarget}}", adFormat);
                    }
                }

                articleTemplate = builder.build();
            }
        }

        public void destroyWebViews() {
            for (HtmlContentHolder holder : htmlHolders) {
                holder.webView.destroy();
            }
        }

        private String getSectionName() {
            return (section != null) ? section.title : "unknown";
        }

        /**
         * Returns an empty string when the asset cannot be read, so the template is still built,
         * just without that part.
         */
        private static String readAsset(AssetManager assets, String fileName) {
            InputStream stream = null;
            try {
                stream = assets.open(fileName);
                return IOUtils.toString(stream, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(stream);
            }
            return "";
        }

        /**
         * View types map to holders as follows: 1–3 media slideshow, 4 article header, 5 widget
         * slideshow, 6 and 7 HTML content, 8 recommendation header, 9 recommendation item, 10
         * recommendation footer. Any other type produces no holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                case 2:
                case 3: {
                    View view = inflater.inflate(R.layout.frn_detailed_story_slideshow, parent, false);
                    holder = new SlideshowHolder(view);
                    break;
                }

                case 4:
                    holder = new ArticleHeaderHolder(inflater.inflate(R.layout.frn_detailed_story_title_with_date, parent, false));
                    break;

                case 6:
                case 7: {
                    View view = inflater.inflate(R.layout.frn_detailed_story_html_content, parent, false);
                    holder = new HtmlContentHolder(view);
                    // Registered so the fragment can pause, resume and destroy this WebView and
                    // the banner listener can query its inline ads.
                    htmlHolders.add((HtmlContentHolder) holder);
                    break;
                }

                case 5: {
                    View view = inflater.inflate(R.layout.frn_detailed_story_widget_slideshow, parent, false);
                    holder = new WidgetSlideshowHolder(view, parent);
                    break;
                }

                case 8: {
                    View view = inflater.inflate(R.layout.frn_recommendation_header, parent, false);
                    holder = new RecommendationHeaderHolder(view);
                    break;
                }

                case 9: {
                    View view = inflater.inflate(R.layout.frn_list_item_article_recommendation, parent, false);
                    final RecommendationItemHolder itemHolder = new RecommendationItemHolder(view);
                    holder = itemHolder;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Track item selection
                            String name = AnalyticsTracker.resolveNameOrDefault(article, storyGuid);
                            AnalyticsTracker.trackSelectStoryDefault("outbrain", "external_web", getSectionName(), name, "tap");


                            int adapterPosition = itemHolder.getAdapterPosition();
                            // No position while the rows are being replaced: the tap is dropped.
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The document is read from the rows at tap time, so it follows the
                            // holder's current position rather than the one it was bound at.
                            Document item = (Document) items.get(adapterPosition).second;
                            if (item != null) {
                                String link = Fentario.getUrl(item);
                                if (!TextUtils.isEmpty(link) && activity instanceof LinkOpener) {
                                    ((LinkOpener) activity).openLink(link);
                                }
                            }
                        }
                    });
                    break;
                }

                case 10: {
                    View view = inflater.inflate(R.layout.frn_recommendation_footer, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The footer opens a fixed URL from string resources in LinkActivity,
                            // whether or not the host implements LinkOpener.
                            String url = activity.getResources().getString(R.string.frn_recommendation_outbrain_url);
                            Intent intent = LinkActivity.createIntent(activity, url);
                            activity.startActivity(intent);
                        }
                    });
                    holder = new FooterViewHolder(view);
                    break;
                }
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).first;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List<SlideshowView.Item> photoItems;
            switch (getItemViewType(position)) {
                case 1:
                case 2:
                case 3:
                    // The bound media holder is remembered for page syncing and for pauseVideo.
                    headerHolder = (SlideshowHolder) holder;
                    photoItems = (List) items.get(position).second;
                    headerHolder.bind(photoItems);
                    break;

                case 5: {
                    WidgetSlideshowHolder widgetHolder = (WidgetSlideshowHolder) holder;
                    List<NewsArticle.Image> widgetImages = (List<NewsArticle.Image>) items.get(position).second;
                    widgetHolder.bindImages(widgetImages);
                    break;
                }

                case 4: {
                    ArticleHeaderHolder articleHolder = (ArticleHeaderHolder) holder;
                    NewsArticle article = (NewsArticle) items.get(position).second;

                    String updated = null;
                    Date updatedDate = article.getUpdated();
                    // The updated date is shown only when the article allows it and has one; it is
                    // formatted relative to now.
                    if (article.isUpdatedOnStory()) {
                        if (updatedDate != null) {
                            updated = DateUtils.formatRelative(updatedDate);
                        }
                    }

                    String published = null;
                    if (article.isPublishedOnStory()) {
                        published = DateUtils.formatDateString(article.getPubDate());
                    }

                    if (section != null) {
                        articleHolder.categoryPill.setText(section.title);
                        articleHolder.categoryPill.setVisibility(View.VISIBLE);

                        // Breaking sections override the pill color by layout type. heroCarousel
                        // uses the section background. itemVerticalList uses its highlight color,
                        // or colorTamarillo when there is none. Other layouts keep the brand
                        // color.
                        if (section.isBreaking()) {
                            Integer backgroundColor = null;
                            if (StringUtils.equals(section.layoutType, "heroCarousel")) {
                                backgroundColor = section.backgroundColor;
                            } else if (StringUtils.equals(section.layoutType, "itemVerticalList")) {
                                if (section.highlightColor != null) {
                                    backgroundColor = section.highlightColor;
                                } else {
                                    backgroundColor = ArticleHelper.colorTamarillo;
                                }
                            }

                            if (backgroundColor != null) {
                                articleHolder.categoryPill.setBackgroundColor(backgroundColor);
                            }
                        }
                    } else {
                        articleHolder.categoryPill.setVisibility(View.GONE);
                    }

                    articleHolder.titleView.setText(article.getTitle());

                    List<NewsArticle.Byline> bylineItems = article.getBylines();
                    if (bylineItems != null && bylineItems.size() > 0) {
                        // Bylines are joined with newlines and the trailing one is cut off.
                        // Example: two bylines "A" and "B" become "A\nB". Without bylines,
                        // creators are joined with commas.
                        String authorByline = "";
                        for (NewsArticle.Byline item : bylineItems) {
                            authorByline = authorByline + ArticleHelper.formatByline(item) + "\n";
                        }

                        authorByline = authorByline.substring(0, authorByline.length() - 1);

                        articleHolder.authorView.setVisibility(View.VISIBLE);
                        articleHolder.authorView.setText(authorByline);
                        articleHolder.authorView.setLineSpacing(0f, 1.3f);
                    } else {
                        List<String> authorItems = article.getCreators();
                        if (authorItems.size() > 0) {
                            articleHolder.authorView.setVisibility(View.VISIBLE);
                            articleHolder.authorView.setText(TextUtils.join(", ", authorItems));
                        } else {
                            articleHolder.authorView.setVisibility(View.GONE);
                        }
                    }

                    Resources resources = activity.getResources();
                    if (updated != null) {
                        // Recent dates use the "ago" wording, others the plain one.
                        String text = DateUtils.isRecent(updatedDate) ? resources.getString(R.string.frn_updated_with_ago, updated) : resources.getString(R.string.frn_updated, updated);
                        articleHolder.updatedView.setText(text);
                        articleHolder.updatedView.setVisibility(View.VISIBLE);
                    } else {
                        articleHolder.updatedView.setVisibility(View.GONE);
                    }


                    if (published != null) {
                        String text = DateUtils.isRecent(article.getPubDate()) ? resources.getString(R.string.frn_posted_with_ago, published) : resources.getString(R.string.frn_posted, published);
                        articleHolder.publishedView.setText(text);
                        articleHolder.publishedView.setVisibility(View.VISIBLE);
                    } else {
                        articleHolder.publishedView.setVisibility(View.GONE);
                    }
                    break;
                }

                case 6: {
                    HtmlContentHolder contentHolder = (HtmlContentHolder) holder;
                    NewsArticle article = (NewsArticle) items.get(position).second;

                    String link = article.getLink();
                    String body = article.getDescription();
                    String dateline = article.getDatelines();

                    // Fills the shared template per article. The article link becomes the base URL
                    // so the body's relative references resolve against it.
                    String template = articleTemplate.replace("{{body}}", body);
                    template = template.replace("{{dateline}}", dateline == null ? "" : dateline);

                    // The load callback is set before loading starts, so the completed load can
                    // trigger recommendations.
                    contentHolder.setLoadCallback(recommendationsLoader);
                    contentHolder.webView.loadDataWithBaseURL(link, template, "text/html", "utf-8", null);
                    break;
                }

                case 7: {
                    HtmlContentHolder contentHolder = (HtmlContentHolder) holder;
                    String link = (String) items.get(position).second;

                    contentHolder.setLoadCallback(recommendationsLoader);
                    contentHolder.webView.loadUrl(link);
                    break;
                }

                case 8: {
                    RecommendationHeaderHolder widgetHolder = (RecommendationHeaderHolder) holder;
                    AppConfig config = AppConfigManager.getInstance().getConfig();
                    // The header is bound only when recommendations are configured and the active
                    // provider carries the name tested here.
                    RecommendationConfig.RecommendationProvider provider = config.recommendation.getActiveProvider();

                    if (config.hasRecommendation() && StringUtils.equals(provider.name, "outbrain")) {
                        widgetHolder.bind(provider.widgetId, article.getLink());
                    }
                    break;
                }

                case 9: {
                    RecommendationItemHolder itemHolder = (RecommendationItemHolder) holder;
                    Document item = (Document) items.get(position).second;

                    String imageUrl = item.getImage().getUrl();
                    ViewGroup.LayoutParams params = itemHolder.thumbnail.getLayoutParams();

                    if (!TextUtils.isEmpty(imageUrl)) {
                        // The thumbnail is resized to the view's layout-param size and
                        // center-cropped; items without an image URL skip loading.
                        picasso.load(imageUrl)
                                .centerCrop()
                                .resize(params.width, params.height)
                                .into(itemHolder.thumbnail);
                    }

                    itemHolder.titleView.setText(item.getTitle());

                    String source = item.getSourceName();
                    // Paid items with a source get the sponsored wording around the source name.
                    if (item.isPaid() && !TextUtils.isEmpty(source)) {
                        source = activity.getResources().getString(R.string.frn_sponsored_by, source);
                    }

                    itemHolder.sourceView.setText(source);
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Rebuilds the rows. Video with photos gives a type 3 row with the video first. Video
         * alone gives a type 1 single item. Photos alone give type 2. Then the header (4) and the
         * body (6) follow. A fresh recommendations loader is made, and ArticleLoadTask may later
         * insert a widget row.
         */
        public void setArticle(NewsArticle article) {
            this.article = article;
            clearItems();

            NewsItem.Features features = article.getSurfaceable();
            boolean hasVideo = (features != null && features.hasVideo(NetworkUtils.isWifiConnected()));
            List<SlideshowView.Item> photoItems = buildSlideshowItems(article);
            int photoCount = photoItems.size();

            if (hasVideo) {
                if (photoCount > 0) {
                    VideoItem videoItem = features.findVideo(NetworkUtils.isWifiConnected());
                    // The video page uses the first thumbnail, or a null URL when the video has
                    // none.
                    NewsItem.Thumbnail thumbnail = CollectionUtils.get(videoItem.getThumbnails(), 0);
                    String videoThumbUrl;
                    if (thumbnail != null) {
                        videoThumbUrl = thumbnail.getUrl();
                    } else {
                        videoThumbUrl = null;
                    }
                    photoItems.add(0, new SlideshowView.Item(1, videoThumbUrl, videoItem));
                    items.add(Pair.create(3, photoItems));
                }
                else {
                    // Video only
                    VideoItem videoItem = features.findVideo(NetworkUtils.isWifiConnected());
                    NewsItem.Thumbnail thumbnail = CollectionUtils.get(videoItem.getThumbnails(), 0);
                    String videoThumbUrl;
                    if (thumbnail != null) {
                        videoThumbUrl = thumbnail.getUrl();
                    } else {
                        videoThumbUrl = null;
                    }
                    SlideshowView.Item item = new SlideshowView.Item(1, videoThumbUrl, videoItem);
                    items.add(Pair.create(1, Collections.singletonList(item)));
                }
            } else if (photoItems.size() > 0) {
                items.add(Pair.create(2, photoItems));
            }

            items.add(Pair.create(4, article));
            items.add(Pair.create(6, article));

            recommendationsLoader = new RecommendationsLoader(article.getLink());
            notifyDataSetChanged();
            
            ArticleLoadTask task = new ArticleLoadTask(activity, article.getStoryId());
            AsyncTaskCompat.executeParallel(task);
        }

        public void setUserVisible(boolean isVisibleToUser) {
            userVisible = isVisibleToUser;
        }

        /**
         * Notifies only when there was something to remove.
         */
        public void clearItems() {
            if (items.size() > 0) {
                items.clear();
                notifyDataSetChanged();
            }
        }

        public boolean hasInlineAds() {
            for (HtmlContentHolder holder : htmlHolders) {
                if (holder.hasVisibleInlineAds()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * One-shot per instance. started is set before the config checks, so a disabled or
         * mismatched provider is not retried by the same loader.
         */
        private class RecommendationsLoader implements Runnable {
            private boolean started = false;
            private final String url;

            public RecommendationsLoader(String url) {
                this.url = url;
            }

            @Override
            public void run() {
                if (started) {
                    return;
                }

                started = true;

                AppConfig config = AppConfigManager.getInstance().getConfig();
                RecommendationConfig recommendationConfig = config.recommendation;
                if (!config.hasRecommendation()) {
                    return;
                }

                RecommendationConfig.RecommendationProvider provider = recommendationConfig.getActiveProvider();
                if (provider == null || !provider.name.equalsIgnoreCase("outbrain")) {
                    return;
                }

                WidgetIdentifier identifier = new WidgetIdentifier();
                identifier.setUrl(url);
                identifier.setWidgetJSId(provider.widgetId);
                Fentario.fetchRecommendations(identifier, new WidgetCallback() {
                    @Override
                    public void onSuccess(RecommendationsResponse response) {
                        if (response != null) {
                            ArrayList<Document> documents = response.getDocuments();
                            if (documents == null) {
                                return;
                            }

                            int size = documents.size();
                            AnalyticsTracker.trackOutbrainResponse(size);
                            if (size > 0) {
                                // Header
                                items.add(Pair.create(8, null));
                                notifyItemInserted(items.size() - 1);
                                loadedCount = items.size();

                                outbrainItems.addAll(response.getDocuments());
                                for (Document document : response.getDocuments()) {
                                    items.add(Pair.create(9, document));
                                    notifyItemInserted(items.size() - 1);
                                }

                                // Footer
                                items.add(Pair.create(10, null));
                                notifyItemInserted(items.size() - 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Outbrain Recommendation Request Failed", e);
                    }
                });

                // The request is tracked as soon as the fetch is issued, whatever its outcome.
                AnalyticsTracker.trackOutbrainRequest();
            }
        }

        private static class RecommendationItemHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbnail;
            public final CustomTextView titleView;
            public final CustomTextView sourceView;

            public RecommendationItemHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.frn_image_thumbnail);
                titleView = (CustomTextView) view.findViewById(R.id.frn_text_title);
                sourceView = (CustomTextView) view.findViewById(R.id.frn_text_source_name);
            }
        }

        /**
         * Body images take precedence over the enclosure. Every branch returns a mutable list,
         * because setArticle may insert the video item at index 0.
         */
        private static List<SlideshowView.Item> buildSlideshowItems(NewsArticle article) {
            List<NewsArticle.BodyImage> gallery = article.getBodyImages();
            NewsArticle.Enclosure enclosure = article.getEnclosure();

            List<SlideshowView.Item> items;
            if (gallery != null) {
                items = new ArrayList<>(gallery.size());
                for (NewsArticle.BodyImage image : gallery) {
                    items.add(new SlideshowView.Item(0, image.getFilename(), null, null, image.getCaption(), null));
                }
            } else if (enclosure != null) {
                SlideshowView.Item item = new SlideshowView.Item(0, enclosure.getUrl(), null, null, null, null);
                items = new ArrayList<SlideshowView.Item>(1){{add(item);}};
            } else {
                items = new ArrayList<>();
            }
            return items;
        }

        /**
         * Appends a URL row without clearing existing rows, and gives it its own recommendations
         * loader.
         */
        public void addUrlHolder(String url) {
            items.add(Pair.create(7, url));

            recommendationsLoader = new RecommendationsLoader(url);
            notifyDataSetChanged();
        }

        public int getLoadedCount() {
            return loadedCount;
        }

        private List<Document> getOutbrainItems() {
            return outbrainItems;
        }

        /**
         * Loads widget data for the story id on a background thread. If the result has images, a
         * type 5 row is inserted right after the first type 4 header row.
         */
        private class ArticleLoadTask extends AsyncTask<Void, Void, NewsArticle> {
            private final Context context;
            private final String storyId;

            public ArticleLoadTask(Context context, String storyId) {
                this.context = context;
                this.storyId = storyId;
            }

            @Override
            protected NewsArticle doInBackground(Void... params) {
                return fetchArticle(params);
            }

            @Override
            protected void onPostExecute(NewsArticle article) {
                onArticleLoaded(article);
            }

            protected NewsArticle fetchArticle(Void... params) {
                return ContentLoader.loadWidget(context, storyId);
            }

            protected void onArticleLoaded(NewsArticle article) {
                super.onPostExecute(article);
                if (article != null) {
                    List<NewsArticle.Image> widgetImages = article.getImages();
                    if (widgetImages != null && !widgetImages.isEmpty()) {
                        // iter.add places the new row right after the header, and previousIndex
                        // then returns the new row's index. Example: header at 1 puts the widget
                        // row at 2, and 2 is notified.
                        for (ListIterator<Pair<Integer, Object>> iter = items.listIterator(); iter.hasNext(); ) {
                            if (iter.next().first == 4) {
                                iter.add(Pair.create(5, (Object) widgetImages));
                                notifyItemInserted(iter.previousIndex());
                                break;
                            }
                        }
                    }
                }
            }
        }

        public void setVideoStub(ViewStub videoStub) {
            this.videoStub = videoStub;
        }

        public FranklyVideoPlayer getVideoPlayer() {
            return videoPlayer;
        }

        public List<HtmlContentHolder> getHtmlHolders() {
            return htmlHolders;
        }

        /**
         * The incoming index counts images only, so one is added when the slideshow starts with a
         * video. Example: index 0 with a video maps to page 1.
         */
        public void setCurrentPage(int pageIndex) {
            if (headerHolder != null) {
                if (headerHolder.startsWithVideo) {
                    headerHolder.setCurrentPosition(pageIndex + 1);
                }
                else {
                    headerHolder.setCurrentPosition(pageIndex);
                }
            }
        }
    }

    /**
     * Fires at most once per listener, when the last completely visible position equals the loaded
     * count. Example: loadedCount 4 triggers when position 4 is the last fully visible row.
     */
    private static class OutbrainImpressionListener extends RecyclerView.OnScrollListener {
        private boolean impressionsSent = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            StoryAdapter adapter = (StoryAdapter) recyclerView.getAdapter();
            int adapterCount = adapter.getLoadedCount();
            if (adapterCount > 0) {
                // Send impressions once the first recommendation is fully visible
                int itemCount = adapterCount;
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                boolean lastVisible = itemCount == lastVisibleItem;
                if (!impressionsSent && lastVisible) {
                    impressionsSent = true;

                    List<Document> items = adapter.getOutbrainItems();
                    itemCount = items.size();
                    // Sends impression URLs for up to the first four documents, null for missing
                    // ones, together with the total document count.
                    AnalyticsTracker.trackViewOutbrain(
                            WidgetUtils.getImpressionUrl(items.get(0)),
                            itemCount > 1 ?  WidgetUtils.getImpressionUrl(items.get(1)) : null,
                            itemCount > 2 ?  WidgetUtils.getImpressionUrl(items.get(2)) : null,
                            itemCount > 3 ?  WidgetUtils.getImpressionUrl(items.get(3)) : null,
                            itemCount);
                }
            }
        }
    }

    /**
     * Inner class, so it updates the fragment's loading view, article and adapter directly. It
     * shows the loading view before the background fetch starts.
     */
    private class StoryLoadTask extends AsyncTask<Void, Void, NewsItem> {
        private final String link;

        public StoryLoadTask(String link) {
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected NewsItem doInBackground(Void... params) {
            return fetchStory(params);
        }

        @Override
        protected void onPostExecute(NewsItem item) {
            onStoryLoaded(item);
        }

        protected NewsItem fetchStory(Void... params) {
            FragmentActivity activity = getActivity();

            NewsItem newsItem;
            try {
                // get() blocks the background thread until the loader finishes. Any exception is
                // logged and becomes a null item.
                newsItem = ContentLoader.loadStory(activity, link).get();
            } catch (Exception exception) {
                Log.e(TAG, "Failed to get item.", exception);
                newsItem = null;
            }
            return newsItem;
        }

        protected void onStoryLoaded(NewsItem item) {
            super.onPostExecute(item);
            loadingView.setVisibility(View.GONE);

            // A null result also takes the else branch and shows the link as a plain URL row.
            if (item instanceof NewsArticle) {
                article = (NewsArticle) item;
                adapter.setArticle(article);
            } else {
                // Not an article, just load the link directly
                adapter.addUrlHolder(link);
            }
        }
    }
}
