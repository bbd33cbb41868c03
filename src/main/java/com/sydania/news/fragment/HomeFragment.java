/*
 * Shows the home screen as one scrolling list built from the configured sections passed in through
 * the arguments. A background task first asks ContentLoader for every section that needs content.
 * It then waits on each request in configured order and hands each result to the UI thread, where
 * onSectionLoaded turns it into adapter rows. The adapter maps each section to one of nine row
 * types and holds the shared video state: the one current player, saved playback positions by URL,
 * and how many video rows are attached. Lifecycle callbacks pause or resume that current player,
 * and a swipe or a stale resume reloads all sections.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.Section;
import com.sydania.news.model.config.conditions.ConditionsConfig;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.weather.model.WeatherAlert;
import com.sydania.news.widget.CategoryCarouselView;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.NewsItemHeroCarouselView;
import com.sydania.news.widget.section.ArticleHolder;
import com.sydania.news.widget.section.CompactStoryHolder;
import com.sydania.news.widget.section.SectionHolder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

public final class HomeFragment extends Fragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Built in onActivityCreated and used by CategoryBlockViewHolder.bind, which is an inner class
     * so it can reach this field.
     */
    private Picasso picasso;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    private SectionAdapter adapter;
    /**
     * Read once from the arguments; every refresh reloads this same list.
     */
    private List<Section> sections;
    /**
     * True from refresh() until the first section of that load arrives. While true, onPreExecute
     * keeps the centre progress bar hidden, and the first result clears the old rows instead of
     * appending to them.
     */
    private boolean refreshing;
    /**
     * Stays 0 until a first section has been shown, so refreshIfStale does nothing on a resume
     * that comes before any content.
     */
    private long lastRefreshTime = 0;

    /**
     * onActivityCreated reads the list back under the same "arg_sections" key, so the fragment
     * needs to be created here to have its sections.
     */
    public static HomeFragment newInstance(ArrayList<Section> sections) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_sections", sections);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views found here are used in onActivityCreated, which the framework calls after this
        // method.
        View view = inflater.inflate(R.layout.frn_fragment_homepage, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.frn_section_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.frn_progress_bar_loading);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        FragmentActivity activity = getActivity();
        picasso = Picasso.with(activity);
        // Relies on the arguments set by newInstance.
        sections = getArguments().getParcelableArrayList("arg_sections");

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // The adapter keeps this fragment so that video rows can be handed it through setFragment.
        adapter = new SectionAdapter(activity, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Video rows are recognised by the VideoItem tag that VideoViewHolder.bind puts on the
        // row; rows of other types carry no such tag and are ignored.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Object tag = view.getTag();
                if(tag != null && tag instanceof VideoItem) {
                    FranklyVideoView videoView = (FranklyVideoView) view.findViewById(R.id.frn_video_view);
                    adapter.registerVideoPlayer(videoView);

                    VideoItem videoItem = (VideoItem) tag;
                    videoView.setPlayerManager(adapter);
                    // playerCount has already been incremented for this row. For the first
                    // attached video row the count goes from 0 to 1, so that row becomes current
                    // and loads with the same flags resumeCurrentVideo uses. A second attached row
                    // makes the count 2 and loads with the third flag false, so the scroll
                    // listener picks which one is current.
                    if(adapter.playerCount < 2) {
                        adapter.setCurrentVideo(videoView);
                        videoView.load(new FranklyVideoView.VideoWrapper(videoItem), false, true, true);
                    }
                    else {
                        videoView.load(new FranklyVideoView.VideoWrapper(videoItem), false, false, true);
                    }
                    // release() cleared the fragment when the row left the window; a row attached
                    // again without a new bind gets it back here, so its fullscreen button works.
                    videoView.setFragment(HomeFragment.this);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Each detach undoes the increment from the attach above, so playerCount tracks
                // video rows that are on screen.
                Object tag = view.getTag();
                if(tag != null && tag instanceof VideoItem) {
                    adapter.unregisterVideoPlayer();
                    FranklyVideoView videoView = (FranklyVideoView) view.findViewById(R.id.frn_video_view);
                    videoView.release();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With two or more players attached, the first fully visible row becomes current
                // only if it is a video row (type 6). With no row fully visible, e.g. a row taller
                // than the list, the current video stays.
                if(adapter.playerCount >= 2) {
                    // Only reacts to scroll state changes, not to each scrolled pixel.
                    int currentVideoPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(currentVideoPosition != RecyclerView.NO_POSITION && adapter.getItemViewType(currentVideoPosition) == 6) {
                        View itemView = layoutManager.findViewByPosition(currentVideoPosition);
                        FranklyVideoView videoView = (FranklyVideoView) itemView.findViewById(R.id.frn_video_view);
                        adapter.setCurrentVideo(videoView);
                    }
                }
            }
        });
        // A swipe reloads every section; the swipe spinner stays until the last queued section
        // arrives or the task ends.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        
        // First load: refreshing is still false, so the centre progress bar shows until a section
        // arrives.
        AsyncTaskCompat.executeParallel(new LoadSectionsTask(sections));
    }

    /**
     * The hint can arrive before onActivityCreated has built the adapter; it is then ignored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(adapter != null) {
            if(isVisibleToUser) {
                adapter.resumeCurrentVideo();
            }

            else {
                adapter.pauseCurrentVideo();
            }
        }
    }

    /**
     * The stale check runs before the player resumes; a triggered refresh leaves the current rows
     * and player in place until its first section arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshIfStale();
        adapter.resumeCurrentVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pauseCurrentVideo();
    }

    /**
     * Rebinding every row recomputes sizes that depend on the screen width, such as the category
     * block images.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
    }

    /**
     * A result for request code 200 carries a VideoTimestamp under "arg_stop_position". Its
     * position is stored by URL, so the next resumeCurrentVideo for that clip starts from there.
     * resultCode is not checked, and data has to carry the extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 200) {
            FranklyVideoView.VideoTimestamp vt = (FranklyVideoView.VideoTimestamp) data.getParcelableExtra("arg_stop_position");
            adapter.timestamps.put(vt.url, vt.position);
        }

        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The interval from the app config is compared with a millisecond difference. For example,
     * with an interval of 300000 and a last section shown 360000 ms ago, 360000 > 300000 and a
     * refresh starts. An equal difference does not refresh.
     */
    private void refreshIfStale() {
        if(lastRefreshTime > 0) {
            long timeToRefresh = AppConfigManager.getInstance().getConfig().getRefreshInterval();
            long duration = System.currentTimeMillis() - lastRefreshTime;
            if(duration > timeToRefresh) {
                Log.i(TAG, "Refreshing news automatically after " + duration + " milliseconds");
                refresh();
            }
        }
    }

    /**
     * Setting the flag first makes onPreExecute skip the centre progress bar and makes the first
     * arriving section replace the old rows.
     */
    private void refresh() {
        refreshing = true;
        AsyncTaskCompat.executeParallel(new LoadSectionsTask(sections));
    }

    /**
     * Runs in two phases on the background thread, then delivers one (section, payload) pair per
     * loaded section to the UI thread through onSectionLoaded.
     */
    private abstract class BaseSectionTask extends AsyncTask<Void, Pair<Section, Object>, Void> {
        protected final List<Section> sections;
        /**
         * The last section given a queue entry; its arrival stops the swipe spinner.
         */
        protected Section lastSection;

        private final int mode;
        private final boolean retainResults;

        protected BaseSectionTask(List<Section> sections) {
            this.mode = 0;
            this.retainResults = true;
            this.sections = sections;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Every load is requested before any is waited on. Results are then published in
            // configured order, so rows appear in that order even when a later load finishes
            // first.
            final List<Pair<Section, Future<?>>> sectionFutures = new ArrayList<>();
            Section section;
            String feedUrl;

            for(Section value : sections) {
                section = value;
                // A section with a layout type not listed here gets no entry and never reaches the
                // list.
                switch (section.layoutType) {
                    // These layouts need no download: a null future is queued, and the final else
                    // branch below publishes them with an empty list.
                    case "heroCarousel" :
                    case "categoryBlock" :
                    case "categoryCarousel" :
                        sectionFutures.add(Pair.<Section, Future<?>>create(section, null));
                        break;

                    // A list section with an empty feed URL is dropped here and never shown.
                    case "itemVerticalList" :
                        feedUrl = section.getFirstFeed().feedUrl;
                        if (!TextUtils.isEmpty(feedUrl)) {
                            sectionFutures.add(Pair.<Section, Future<?>>create(section,
                                    ContentLoader.loadStories(feedUrl, section.displayCount, 0, true)));
                        }
                        break;

                    case "videoBlock" :
                        Section.Video video = section.video;
                        if (video != null) {
                            // Chooses the video source in priority order: a livestream service,
                            // then a feed (only one item is requested), then a status check of the
                            // plain stream URL.
                            if (video.hasLivestream()) {
                                sectionFutures.add(Pair.<Section, Future<?>>create(section, ContentLoader.loadLiveStream(section.video.livestreamServiceUrl)));
                            }
                            else if(video.hasFeed()) {
                                if(!TextUtils.isEmpty(section.video.feed.feedUrl)) {
                                    sectionFutures.add(Pair.<Section, Future<?>>create(section, ContentLoader.loadStories(section.video.feed.feedUrl, 1, 0, true)));
                                }
                            }

                            else {
                                sectionFutures.add(Pair.<Section, Future<?>>create(section, ContentLoader.checkStatus(section.video.streamUrl)));
                            }
                        }
                        break;

                    case "closingsAlert" :
                        sectionFutures.add(Pair.<Section, Future<?>>create(section, ContentLoader.loadClosingAlerts()));
                        break;

                    case "severeWeatherAlert" :
                        sectionFutures.add(Pair.<Section, Future<?>>create(section,
                                ContentLoader.loadWeatherAlerts(AppConfigManager.getInstance().getConfig().getSelectedLatLng())));
                        break;
                }
            }

            // Example: for sections [heroCarousel, itemVerticalList with an empty URL], only the
            // carousel is queued, so it becomes lastSection.
            int count;
            if((count = sectionFutures.size()) > 0) {
                Pair<Section, Future<?>> pair = sectionFutures.get(count - 1);
                lastSection = pair.first;
            }

            // get() blocks this background thread until each load in turn finishes. A failure in
            // one entry skips only that section.
            for (Pair<Section, Future<?>> pair : sectionFutures) {
                section = pair.first;
                try {
                    // The stream URL check yields a Boolean. Only true turns it into a LiveStream,
                    // so a false check publishes nothing for that section.
                    if (section.layoutType.equals("videoBlock")) {
                        LiveStream stream = null;
                        if (section.video.hasLivestream()) {
                            stream = (LiveStream) pair.second.get();
                        } else if (section.video.hasFeed()) {
                            publishProgress(Pair.<Section, Object>create(section, pair.second == null ? Collections.emptyList() : (List<VideoItem>) pair.second.get()));
                        } else {
                            if ((Boolean) pair.second.get()) {
                                stream = new LiveStream(section.video.streamUrl, false);
                            }
                        }

                        if (stream != null) {
                            publishProgress(Pair.<Section, Object>create(section, stream));
                        }
                    } else if (section.layoutType.equals("closingsAlert")) {
                        List<ClosingsResponse.Closing> closings = (List<ClosingsResponse.Closing>) pair.second.get();
                        // A null result becomes an empty list, so onSectionLoaded can call size()
                        // without a null check.
                        publishProgress(Pair.<Section, Object>create(section, closings == null ? new ArrayList<>() : closings));
                    } else if(section.layoutType.equals("severeWeatherAlert")) {
                        List<WeatherAlert> alerts = (List<WeatherAlert>) pair.second.get();
                        publishProgress(Pair.<Section, Object>create(section, alerts == null ? new ArrayList<>() : alerts));
                    }

                    else {
                        // Handles the static layouts (null future) and itemVerticalList stories.
                        publishProgress(Pair.<Section, Object>create(section, pair.second == null ? Collections.emptyList() : (List<NewsItem>) pair.second.get()));
                    }
                }

                catch(Exception ex) {
                    // The section is skipped and the loop continues. If it was the last queued
                    // section, its result never reaches the spinner check in onSectionLoaded, so
                    // LoadSectionsTask.onPostExecute stops the spinners.
                    Log.e(TAG, "Failed to get stories.", ex);
                }
            }

            return null;
        }

        /**
         * Each publishProgress call above passes exactly one pair, so only the first element is
         * read. This runs on the UI thread.
         */
        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Pair<Section, Object>... updates) {
            super.onProgressUpdate(updates);
            final Pair<Section, Object> pair = updates[0];
            onSectionLoaded(pair.first, pair.second);
        }

        protected abstract void onSectionLoaded(Section section, Object payload);
    }
    
    /**
     * Applies each published section to the adapter on the UI thread and manages both loading
     * indicators.
     */
    private class LoadSectionsTask extends BaseSectionTask {
        public LoadSectionsTask(List<Section> sections) {
            super(sections);
        }

        @Override
        protected void onPreExecute() {
            // During a swipe refresh the SwipeRefreshLayout spinner is already visible, so the
            // centre bar stays hidden.
            if(!refreshing) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Every section has been published or has failed; a failed last section stops the
            // spinners here.
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected void onSectionLoaded(Section section, Object payload) {
            // Updated for every section, so it ends at the time the last section of a load
            // arrived.
            lastRefreshTime = System.currentTimeMillis();
            // The old rows stay visible until the first new section is ready, then are cleared in
            // one step. On a first load, this branch instead hides the centre bar as soon as
            // anything arrives.
            if(refreshing) {
                adapter.clearItems();
                refreshing = false;
            }
            else {
                progressBar.setVisibility(View.GONE);
            }

            if (section.layoutType.equals("heroCarousel") ||
                    section.layoutType.equals("categoryBlock") ||
                    section.layoutType.equals("categoryCarousel")) {
                adapter.addSection(section, null);
            }

            else if (section.layoutType.equals("itemVerticalList")) {
                List<NewsItem> stories = (List<NewsItem>) payload;
                // Every story in a slideshow section is flagged before the rows are built.
                if(section.hasImageSlideshow() && stories != null) {
                    for(NewsItem item : stories) {
                        item.setSlideshow(true);
                    }
                }
                // An empty or missing story list adds no header row either, so the section
                // disappears.
                if (stories != null && stories.size() > 0) {
                    adapter.addSection(section, stories);
                }
            }

            else if (section.layoutType.equals("videoBlock")) {
                // Only the first item of a video feed becomes a row.
                if(!section.video.hasLivestream() && section.video.hasFeed()) {
                    List<VideoItem> videoItems = (List<VideoItem>) payload;
                    if(videoItems != null && videoItems.size() > 0) {
                        if(videoItems.get(0) instanceof VideoItem) {
                            adapter.addSection(section, videoItems.get(0));
                        }
                    }
                }

                else {
                    // doInBackground publishes only a LiveStream in this case. The section's
                    // placeholder image URL is copied onto it before it is added.
                    LiveStream stream = (LiveStream) payload;
                    stream.setSourceUrl(section.video.placeholderImageUrl);
                    adapter.addSection(section, stream);
                }
            }

            else if (section.layoutType.equals("closingsAlert")) {
                List<ClosingsResponse.Closing> closings = (List<ClosingsResponse.Closing>) payload;
                // The list is never null here because doInBackground replaces a null result with
                // an empty list; no closings means no row.
                if(closings.size() > 0) {
                    adapter.addSection(section, payload);
                }
            }

            else if (section.layoutType.equals("severeWeatherAlert")) {
                // Alerts are grouped by severity, and each non-empty group becomes its own row in
                // the order warning, watch, advisory, other. For example, [watch, warning, watch]
                // gives two rows: one warning, then two watches. WeatherViewHolder colours each
                // row by its first alert, which is why one row never mixes severities.
                List<WeatherAlert> alerts = (List<WeatherAlert>) payload;
                List<WeatherAlert>  warnings = new ArrayList<>();
                List<WeatherAlert> watches = new ArrayList<>();
                List<WeatherAlert> advisories = new ArrayList<>();
                List<WeatherAlert> others = new ArrayList<>();
                WeatherAlert alert;

                for(int i = 0, count = alerts.size(); i < count; i++) {
                    alert = alerts.get(i);
                    switch(alert.getSeverity()) {
                        case "warning" :
                            warnings.add(alert);
                            break;

                        case "watch" :
                            watches.add(alert);
                            break;

                        case "advisory" :
                            advisories.add(alert);
                            break;

                        default :
                            others.add(alert);
                            break;
                    }
                }

                if(warnings.size() > 0) {
                    adapter.addSection(section, warnings);
                }

                if(watches.size() > 0) {
                    adapter.addSection(section, watches);
                }

                if(advisories.size() > 0) {
                    adapter.addSection(section, advisories);
                }

                if(others.size() > 0) {
                    adapter.addSection(section, others);
                }
            }

            // Sections are matched by title. A last section that failed never gets here, so
            // onPostExecute stops the spinner instead.
            if(lastSection != null && section.title.equals(lastSection.title)) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Holds one flat list of rows. It also acts as the playback manager that every video player
     * reports to.
     */
    private class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FranklyVideoView.PlaybackCallback {
        /**
         * One wrapper per row; a wrapper's type is the view type (0 to 8) returned by
         * getItemViewType.
         */
        private List<ItemWrapper> items = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;
        private HomeFragment fragment;
        /**
         * Saved playback positions keyed by video URL. Filled by pauseCurrentVideo and
         * onActivityResult, read by resumeCurrentVideo, and entries are removed when playback
         * ends.
         */
        public HashMap<String, Long> timestamps = new HashMap<>();
        /**
         * The single player that lifecycle calls pause and resume; null until a video row attaches
         * or starts playing.
         */
        private FranklyVideoView currentVideo;
        /**
         * Number of video rows currently attached to the window. Below 2 the attach listener picks
         * the current video; at 2 or more the scroll listener does.
         */
        private int playerCount = 0;

        public SectionAdapter(Context context, HomeFragment fragment) {
            this.context = context;
            this.fragment = fragment;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Example: an itemVerticalList with 3 stories adds 4 rows (types 3, 4, 5, 5), then
         * notifies an insert of 4 at the old count. An unknown layout type adds nothing and
         * notifies an empty range.
         */
        public void addSection(Section section, Object payload) {
            int originalCount = items.size();
            switch(section.layoutType){
                case "heroCarousel" :
                    items.add(new ItemWrapper(0, section, null));
                    break;

                case "categoryCarousel" :
                    items.add(new ItemWrapper(1, section, null));
                    break;

                case "categoryBlock" :
                    items.add(new ItemWrapper(2, section, null));
                    break;

                case "itemVerticalList" :
                    items.add(new ItemWrapper(3, section, null));
                    List<NewsItem> stories = (List<NewsItem>) payload;
                    // Only the first story gets the large hero layout (type 4); the rest use the
                    // compact type 5.
                    boolean heroItemShown = false;
                    for(NewsItem item : stories) {
                        if(!heroItemShown) {
                            items.add(new ItemWrapper(4, section, item));
                            heroItemShown = true;
                        }

                        else {
                            items.add(new ItemWrapper(5, section, item));
                        }
                    }
                    break;

                case "videoBlock" :
                    items.add(new ItemWrapper(6, section, payload));
                    break;

                case "closingsAlert" :
                    items.add(new ItemWrapper(7, section, payload));
                    break;

                case "severeWeatherAlert" :
                    items.add(new ItemWrapper(8, section, payload));
                    break;
            }
            notifyItemRangeInserted(originalCount, items.size() - originalCount);
        }

        /**
         * The removal range uses the count taken before clearing, so the notification covers all
         * the old rows.
         */
        public void clearItems() {
            int originalCount = items.size();
            items.clear();
            notifyItemRangeRemoved(0, originalCount);
        }

        /**
         * Every type here matches one that addSection creates; any other type would yield a null
         * holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch(viewType){
                case 0 :
                    NewsItemHeroCarouselView heroCarousel = new NewsItemHeroCarouselView(context);
                    holder = new HeroCarouselViewHolder(heroCarousel);
                    break;

                case 1 :
                    CategoryCarouselView categoryCarousel = new CategoryCarouselView(context);
                    holder = new CategoryCarouselViewHolder(categoryCarousel);
                    break;

                case 2 :
                    View categoryBlock = inflater.inflate(R.layout.frn_list_item_category_block, parent, false);
                    holder = new CategoryBlockViewHolder(categoryBlock);
                    break;

                case 3 :
                    View header = inflater.inflate(R.layout.frn_list_item_category_bar, parent, false);
                    holder = new SectionHolder(header);
                    break;

                case 4 :
                    View hero = inflater.inflate(R.layout.frn_list_item_story_hero, parent, false);
                    holder = new ArticleHolder(hero, parent);
                    break;

                case 5 :
                    View body = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false);
                    holder = new CompactStoryHolder(body);
                    break;

                case 6 :
                    View videoBlock = inflater.inflate(R.layout.frn_list_item_video_block, parent, false);
                    holder = new VideoViewHolder(videoBlock);
                    ((VideoViewHolder) holder).getVideoView().setPlayerManager(this);
                    break;

                case 7 :
                    View alert = inflater.inflate(R.layout.frn_list_item_alert, parent, false);
                    holder = new ClosingsViewHolder(alert);
                    break;

                case 8 :
                    View weatherAlert = inflater.inflate(R.layout.frn_list_item_alert, parent, false);
                    holder = new WeatherViewHolder(weatherAlert);
                    break;
            }
            return holder;
        }

        /**
         * Switches on the holder's type; each case casts the payload to what addSection stored for
         * that type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemWrapper wrapper = items.get(position);
            final Section section = wrapper.section;
            switch(holder.getItemViewType()){
                case 0 :
                    ((HeroCarouselViewHolder) holder).heroCarousel.setNewItems(section);
                    break;

                case 1 :
                    ((CategoryCarouselViewHolder) holder).carousel.setSections(section.subsections);
                    break;

                case 2 :
                    ((CategoryBlockViewHolder) holder).bind(section);
                    break;

                case 3 :
                    ((SectionHolder) holder).bind(section);
                    break;

                case 4 :
                    ((ArticleHolder) holder).bind(section, (NewsItem) wrapper.payload, "home");
                    break;

                case 5 :
                    ((CompactStoryHolder) holder).bind(section, (NewsItem) wrapper.payload, "home");
                    break;

                case 6 :
                    ((VideoViewHolder) holder).bind((VideoItem) wrapper.payload, fragment, section);
                    break;

                case 7 :
                    ((ClosingsViewHolder) holder).bind(section, (ArrayList<ClosingsResponse.Closing>) wrapper.payload);
                    break;

                case 8 :
                    ((WeatherViewHolder) holder).bind((List<WeatherAlert>) wrapper.payload);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        /**
         * Switching players pauses the old one, which saves its position, then resumes the new one
         * from any saved position. Passing the view that is already current does neither, so
         * playback is not restarted.
         */
        public void setCurrentVideo(FranklyVideoView videoView) {
            boolean sameVideo = currentVideo == videoView;
            if(!sameVideo) {
                pauseCurrentVideo();
            }

            currentVideo = videoView;
            if(!sameVideo) {
                resumeCurrentVideo();
            }
        }

        /**
         * Called on fragment pause, when the page becomes invisible, and when another player
         * becomes current.
         */
        public void pauseCurrentVideo() {
            if(currentVideo != null) {
                // A position is saved only for an on-demand clip, not for the live stream. The
                // player is released in either case.
                if(!currentVideo.isLive()) {
                    FranklyVideoView.VideoTimestamp vt = currentVideo.getTimestamp();
                    timestamps.put(vt.url, vt.position);
                }
                currentVideo.release();
            }
        }

        /**
         * Rebuilds the clip from the VideoItem tag that VideoViewHolder.bind put on the view, and
         * seeks to the stored position when its URL has one. The fragment is set again after
         * loading.
         */
        public void resumeCurrentVideo() {
            if(currentVideo != null) {
                VideoItem item = (VideoItem) currentVideo.getTag();
                FranklyVideoView.VideoWrapper wrapper = new FranklyVideoView.VideoWrapper(item);
                if(timestamps.containsKey(wrapper.getUrl())) {
                    wrapper.setPosition(timestamps.get(wrapper.getUrl()));
                }

                currentVideo.load(wrapper, false, true, true);
                currentVideo.setFragment(fragment);
            }
        }

        /**
         * A player the user starts becomes current, so any other current player is paused first.
         */
        @Override
        public void onPlaybackStarted(FranklyVideoView videoView) {
            setCurrentVideo(videoView);
        }

        /**
         * Dropping the finished clip's position means a later resume does not seek back to where
         * it ended.
         */
        @Override
        public void onPlaybackEnded(String url) {
            timestamps.remove(url);
        }

        /**
         * Called from the attach listener; unregisterVideoPlayer on detach undoes the count.
         */
        public void registerVideoPlayer(FranklyVideoView videoView) {
            videoView.setPlayerManager(this);
            playerCount++;
        }

        public void unregisterVideoPlayer() {
            playerCount--;
        }

        /**
         * Couples a row's view type with its section and the payload that row needs; the payload
         * is null for header-only types.
         */
        private class ItemWrapper {
            public int type;
            public Section section;
            public Object payload;

            public ItemWrapper(int type, Section section, Object payload) {
                this.type = type;
                this.section = section;
                this.payload = payload;
            }
        }
    }

    /**
     * An inner, non-static holder, so it can use the fragment's picasso, getActivity and
     * startActivity.
     */
    private class CategoryBlockViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        
        private ImageView backgroundImage, titleImage;
        private TextView titleText;
        private Context context;
        private Section section;
        
        public CategoryBlockViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            context = itemView.getContext();
            backgroundImage = (ImageView) itemView.findViewById(R.id.frn_image_background);
            titleImage = (ImageView) itemView.findViewById(R.id.frn_image_title);
            titleText = (TextView) itemView.findViewById(R.id.frn_text_title);
        }
        
        public void bind(Section section) {
            this.section = section;
            if(this.section.hasCustomTitle()) {
                titleText.setText(StringUtils.upperCase(section.title));
                titleText.setVisibility(View.VISIBLE);
            }
            else {
                titleText.setVisibility(View.GONE);
            }

            // Example: on a 1080 px wide screen, 0.7 × 1080 = 756, and the background is 1080 wide
            // by the smaller of 756 and the max-height dimension.
            int width = ViewUtils.getScreenWidth();
            int height = Math.min((int) (0.7 * width), 
                    context.getResources()
                    .getDimensionPixelSize(R.dimen.frn_story_list_item_category_block_max_height));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            backgroundImage.setLayoutParams(params);
            
            String url = section.backgroundImageUrl;
            if(!TextUtils.isEmpty(url)) {
                picasso
                    .load(url)
                    .resize(width, height)
                    .into(backgroundImage);
            }
            else {
                // Holders are recycled, so the image a previous section drew is cleared before the
                // primary colour is applied.
                backgroundImage.setImageResource(0);
                ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
            }
            
            // Reuses width: with 756 and a larger max-width dimension, the title image is 756 wide
            // and (int)(0.3 × 756) = 226 tall.
            width = Math.min((int) (0.7 * width),
                    context.getResources()
                    .getDimensionPixelSize(R.dimen.frn_story_list_item_category_block_title_image_max_width));
            height = (int) (0.3 * width);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            titleImage.setLayoutParams(layoutParams);
            
            url = section.titleImageUrl;
            if(!TextUtils.isEmpty(url)) {
                picasso
                    .load(url)
                    .resize(width, height)
                    .into(titleImage);
                titleImage.setVisibility(View.VISIBLE);
            }
            else {
                titleImage.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onClick(View v) {
            // "newsItemList" opens the section screen. Otherwise the first feed URL opens in the
            // in-app browser or through LinkActivity, and a section without a feed does nothing on
            // click.
            if(section.targetDisplay.equalsIgnoreCase("newsItemList")) {
                Activity activity = (Activity) v.getContext();
                activity.startActivity(SectionActivity.newIntent(activity, section));
            }
            else {
                Section.Feed feed = section.getFirstFeed();
                if(feed != null) {
                    if(section.targetDisplay.equalsIgnoreCase("internalBrowser")) {
                        // Passes the negation of shouldShowAds as the last argument.
                        startActivity(WebActivity.newIntent(getActivity(), section.title, feed.feedUrl, ! section.shouldShowAds()));
                    }
                    else {
                        startActivity(LinkActivity.createIntent(getActivity(), feed.feedUrl));
                    }
                }
            }
        }
    }
    
    private static class HeroCarouselViewHolder extends RecyclerView.ViewHolder {
        public NewsItemHeroCarouselView heroCarousel;
        
        public HeroCarouselViewHolder(View itemView) {
            super(itemView);
            heroCarousel = (NewsItemHeroCarouselView) itemView;
        }
    }
    
    private static class CategoryCarouselViewHolder extends RecyclerView.ViewHolder {
        public CategoryCarouselView carousel;
        
        public CategoryCarouselViewHolder(View itemView) {
            super(itemView);
            carousel = (CategoryCarouselView) itemView;
        }
    }

    /**
     * Shows a summary row for the closings: the count, the joined organisation names and the last
     * update time.
     */
    private static final class ClosingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rootLayout;
        private CustomTextView titleView;
        private CustomTextView alertsCountView;
        private CustomTextView alertView;
        private CustomTextView updatedTimeView;
        private Context context;
        private Section closingSection;

        ClosingsViewHolder(View view) {
            super(view);

            context = view.getContext();
            rootLayout = (LinearLayout) view.findViewById(R.id.frn_root_layout);
            titleView = (CustomTextView) view.findViewById(R.id.frn_text_title);
            alertsCountView = (CustomTextView) view.findViewById(R.id.frn_text_alerts_number);
            alertView = (CustomTextView) view.findViewById(R.id.frn_text_alert);
            updatedTimeView = (CustomTextView) view.findViewById(R.id.frn_text_updated_time);

            view.setOnClickListener(this);
        }

        private void bind(Section section, ArrayList<ClosingsResponse.Closing> closings) {
            closingSection = section;
            ColorUtils.setBackgroundColorOrPrimary(rootLayout, closingSection.backgroundColor);
            titleView.setText(context.getResources().getString(R.string.frn_closing_alerts));
            // A section without a timestamp colour falls back to white.
            if (closingSection.timestampColor != null) {
                updatedTimeView.setTextColor(closingSection.timestampColor);
            } else {
                updatedTimeView.setTextColor(Color.WHITE);
            }

            // An empty list is never bound here, since onSectionLoaded adds a closings row only
            // when the list is non-empty.
            alertsCountView.setText(String.valueOf(closings.size()));
            String title = joinTitles(closings);
            alertView.setText(title);
            long updatedTimestamp = Prefs.getLong("timestamp_closings_updated", 0L);
            String updated = formatTimestamp(updatedTimestamp);
            updatedTimeView.setText(context.getResources().getString(R.string.frn_update_time, updated));
        }

        /**
         * Puts the separator only between names, e.g. three closings give "A, B, C"; an empty list
         * gives "".
         */
        private String joinTitles(ArrayList<ClosingsResponse.Closing> closings) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<ClosingsResponse.Closing> iter = closings.iterator(); iter.hasNext(); ) {
                sb.append(iter.next().organization.name);
                if (iter.hasNext()) {
                    sb.append(", ");
                }
            }

            return sb.toString();
        }

        @Override
        public void onClick(View view) {
            Activity activity = (Activity) view.getContext();
            Intent intent = ClosingActivity.createIntent(activity, closingSection);
            activity.startActivity(intent);
        }
    }

    /**
     * Shows one severity group of weather alerts; any click opens the weather screen.
     */
    private static final class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rootLayout;
        private CustomTextView titleView;
        private CustomTextView alertsCountView;
        private CustomTextView alertView;
        private CustomTextView updatedTimeView;
        private Context context;

        WeatherViewHolder(View view) {
            super(view);

            context = view.getContext();
            rootLayout = (LinearLayout) view.findViewById(R.id.frn_root_layout);
            titleView = (CustomTextView) view.findViewById(R.id.frn_text_title);
            alertsCountView = (CustomTextView) view.findViewById(R.id.frn_text_alerts_number);
            alertView = (CustomTextView) view.findViewById(R.id.frn_text_alert);
            updatedTimeView = (CustomTextView) view.findViewById(R.id.frn_text_updated_time);

            // All text is set to white once here, since bind never changes the text colours.
            titleView.setTextColor(Color.WHITE);
            alertsCountView.setTextColor(Color.WHITE);
            alertView.setTextColor(Color.WHITE);
            updatedTimeView.setTextColor(Color.WHITE);

            view.setOnClickListener(this);
        }

        /**
         * onSectionLoaded adds only non-empty single-severity groups, so the first alert decides
         * the colour and title for the whole row.
         */
        void bind(List<WeatherAlert> alerts) {
            WeatherAlert alert = alerts.get(0);
            String severity = alert.getSeverity();
            String title;
            Integer backgroundColor;
            ConditionsConfig config = AppConfigManager.getInstance().getConfig().weather;
            switch(severity) {
                case "warning" :
                    backgroundColor = config.warningAlertColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_warning);
                    break;

                case "watch" :
                    backgroundColor = config.watchAlertColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_watch);
                    break;

                case "advisory" :
                    backgroundColor = config.advisoryAlertColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_advisory);
                    break;

                // Unknown severities reuse the advisory colour but get their own "other" title.
                default :
                    backgroundColor = config.advisoryAlertColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_other);
                    break;
            }

            ColorUtils.setBackgroundColorOrPrimary(rootLayout, backgroundColor);

            titleView.setText(title);
            // The count is the group size; only the first alert's headline is shown.
            alertsCountView.setText(String.valueOf(alerts.size()));
            String updateTitle = alert.getHeadline();
            alertView.setText(updateTitle);
            long updatedTimestamp = Prefs.getLong("timestamp_closings_updated", 0L);
            String updated = formatTimestamp(updatedTimestamp);
            updatedTimeView.setText(context.getResources().getString(R.string.frn_update_time, updated));
        }

        @Override
        public void onClick(View view) {
            context.startActivity(new Intent(context, WeatherActivity.class));
        }
    }

    /**
     * Video row. bind tags both the player and the root with the VideoItem, which the attach
     * listener and resumeCurrentVideo rely on.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootLayout;
        private FranklyVideoView videoView;

        VideoViewHolder(View view) {
            super(view);
            rootLayout = (FrameLayout) view.findViewById(R.id.frn_layout_root);
            ColorUtils.setBackgroundToPrimaryColor(rootLayout);
            videoView = (FranklyVideoView) view.findViewById(R.id.frn_video_view);
        }

        public void bind(VideoItem videoItem, HomeFragment fragment, Section section) {
            // Loads with the third flag false, so binding alone doesn't make the row current; that
            // is left to the attach and scroll listeners.
            videoView.loadVideo(new FranklyVideoView.VideoWrapper(videoItem), section, false, false, true);
            videoView.setFragment(fragment);
            videoView.setTag(videoItem);
            rootLayout.setTag(videoItem);
        }

        FranklyVideoView getVideoView() {
            return videoView;
        }
    }

    private static String formatTimestamp(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d 'at' h:mm a", Locale.getDefault());
        String updated = sdf.format(new Date(milliseconds));
        // Upper-case the abbreviated month that follows the comma.
        int idx = updated.indexOf(',');
        // The pattern always puts a literal comma after the weekday, so idx is found. In English
        // the substring ", Mar" becomes ", MAR". Only the comma, the space and three letters are
        // covered, so a longer month abbreviation in another locale keeps the case of its
        // remaining letters.
        String result = updated.substring(idx, idx + 5);
        updated = updated.replace(result, result.toUpperCase());
        return updated;
    }
}
