/*
 * Shows the stories of one or more news sections in a RecyclerView with sticky section bars and
 * pull-to-refresh, and pages further stories as the end is reached when there is only one section.
 * The section list comes from the fragment arguments. LoadStoriesTask fills the list on first show
 * and when paging. RefreshStoriesTask reloads it on a pull, or when the fragment is visible and
 * the last load is older than the configured refresh interval. Both tasks fetch every section's
 * feed in the background and hand results to the UI thread one section at a time, where
 * StoryListAdapter flattens them into bar and story rows. The shared flags loadingMore,
 * lastRefreshTime and sectionsLoaded are read and written only from main-thread callbacks.
 */
package com.sydania.news.fragment;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.ContentType;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.widget.sticky.StickyHeaderAdapter;
import com.sydania.news.widget.sticky.StickyHeaderHelper;
import com.sydania.news.widget.section.ArticleHolder;
import com.sydania.news.widget.section.CompactStoryHolder;
import com.sydania.news.widget.section.SectionHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Create it through newInstance, since onCreateView reads the section list from the arguments
 * bundle, which is otherwise null.
 */
public final class StoryListFragment extends Fragment {

    private static final String TAG = StoryListFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView; index 0 is the root section, which the adapter
     * lists without a bar and which is the one paged when it is alone.
     */
    private List<Section> sections;
    /**
     * Kept so a listener set before onActivityCreated creates the adapter is still handed to it
     * there.
     */
    private OnSectionClickListener listener;

    private RecyclerView recyclerView;
    private ProgressBar loadingProgress;
    private TextView messageView;
    private SwipeRefreshLayout refreshLayout;

    private ViewGroup stickyHolder;

    private LinearLayoutManager layoutManager;
    /**
     * True while a paging task runs; it blocks further page requests from scroll events and keeps
     * paging results from updating lastRefreshTime.
     */
    private boolean loadingMore = false;
    private StoryListAdapter adapter;
    private StickyHeaderHelper stickyHeaderHelper;
    /**
     * Wall-clock time of the last successful load or refresh; it stays 0 until then, which makes
     * refreshIfStale do nothing.
     */
    private long lastRefreshTime = 0;
    /**
     * Reset by a pull refresh so that the first non-empty section of a multi-section refresh
     * clears the old stories before adding its own.
     */
    private boolean sectionsLoaded = false;

    /**
     * A section whose subsection list is null or empty is shown on its own; otherwise only its
     * subsections are listed.
     */
    public static StoryListFragment newInstance(Section section) {
        ArrayList<Section> sections = new ArrayList<>();
        if (section.subsections == null || section.subsections.size() == 0) {
            sections.add(section);
        } else {
            sections.addAll(section.subsections);
        }

        // Example: a section with subsections A and B yields [A, B], so A becomes the root section
        // and the fragment shows a multi-section list without paging.
        return newInstance(sections);
    }

    public static StoryListFragment newInstance(List<Section> sections) {
        // The copy is an ArrayList, so this call resolves to the private overload, which needs an
        // ArrayList for putParcelableArrayList.
        return newInstance(new ArrayList<>(sections));
    }

    private static StoryListFragment newInstance(ArrayList<Section> sections) {
        StoryListFragment fragment = new StoryListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_sections", sections);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frn_fragment_story_list, container, false);

        recyclerView = ((RecyclerView)view.findViewById(R.id.frn_story_recycler_view));
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.frn_swipe_refresh_layout);
        refreshLayout.setProgressViewOffset(false, 120, 170);
        loadingProgress = ((ProgressBar)view.findViewById(R.id.frn_progress_bar_loading));
        messageView = ((TextView)view.findViewById(R.id.text_message_load_feed));
        stickyHolder = (ViewGroup)view.findViewById(R.id.frn_story_list_sticky_holder);
        sections = getArguments().getParcelableArrayList("arg_sections");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first section becomes the adapter's root section, so the section list must not be
        // empty or get(0) throws.
        adapter = new StoryListAdapter(getActivity(), sections.get(0));
        // The root section is put again here, but a LinkedHashMap keeps a key's first insertion
        // position, so row order still follows the argument list.
        adapter.addSections(sections);
        adapter.setSectionClickListener(listener);

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        stickyHeaderHelper = new StickyHeaderHelper(stickyHolder);
        recyclerView.addOnScrollListener(stickyHeaderHelper);
        // The sticky header helper reacts to adapter data changes as well as to scrolling.
        adapter.registerAdapterDataObserver(stickyHeaderHelper.getDataObserver());

        // Paging is only wired for a single feed; a multi-section list shows a fixed displayCount
        // per section.
        if (sections.size() == 1) {
            recyclerView.addOnScrollListener(new PaginationScrollListener());
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The first refreshed section clears the adapter again.
                sectionsLoaded = false;

                if (NetworkUtils.isNetworkAvailable()) {
                    // executeParallel runs the task on the shared thread pool, so it does not
                    // queue behind a load that is still running.
                    AsyncTaskCompat.executeParallel(new RefreshStoriesTask(sections));
                } else {
                    Toast.makeText(App.getAppContext(), R.string.frn_no_network, Toast.LENGTH_SHORT).show();
                    // No task will run, so the spinner started by the pull gesture has to be
                    // stopped here.
                    refreshLayout.setRefreshing(false);
                }

                AnalyticsTracker.trackScreenRefresh("pull_to_refresh");
            }
        });

        loadSections();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning to the fragment; setUserVisibleHint covers the fragment becoming the
        // visible page.
        refreshIfStale();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only track screen exit if the screen was user visible.
        if (getUserVisibleHint()) {
            AnalyticsTracker.trackScreenDisappear("category");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the views exist; refreshIfStale does nothing then, because
        // lastRefreshTime is still 0.
        refreshIfStale();
    }

    private void loadSections() {
        // Offset 0 marks an initial load, which does not force the network.
        LoadStoriesTask task = new LoadStoriesTask(sections, 0);
        AsyncTaskCompat.executeParallel(task);
    }

    private void refreshIfStale() {
        if (getUserVisibleHint() && lastRefreshTime > 0) {
            long staleWindowMs = AppConfigManager.getInstance().getConfig().getRefreshInterval();
            long elapsedTimeMs = System.currentTimeMillis() - lastRefreshTime;
            // Example: with an interval of 300000 ms and 320000 ms since the last load a refresh
            // starts; at 200000 ms nothing happens.
            if (elapsedTimeMs > staleWindowMs) {
                Log.i(TAG, "Refreshing news automatically after " + elapsedTimeMs + " milliseconds");
                AsyncTaskCompat.executeParallel(new RefreshStoriesTask(sections));
            }
        }
    }

    public void setOnSectionClickListener(OnSectionClickListener listener) {
        // Callable before or after onActivityCreated; the field carries the listener until the
        // adapter exists.
        this.listener = listener;

        if (adapter != null) {
            adapter.setSectionClickListener(listener);
        }
    }

    private class PaginationScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int totalItemCount = adapter.getItemCount();
            // True when the last row is fully visible; an empty adapter also counts, as both sides
            // are then -1.
            boolean reachedEnd = (totalItemCount - 1) == layoutManager.findLastCompletelyVisibleItemPosition();

            if (reachedEnd && !loadingMore) {
                Section section = sections.get(0);
                // The next offset is derived from the current row count; for example, 20 rows
                // request the next page at offset 21.
                int loadOffset = totalItemCount + 1;

                loadingMore = true;
                // The anonymous subclass clears loadingMore in onPostExecute, which runs after the
                // task completes whether the load succeeded or not.
                AsyncTaskCompat.executeParallel(new LoadStoriesTask(section, loadOffset) {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        loadingMore = false;
                    }
                });
            }
        }
    }

    /**
     * The progress type carries one section's result per publish, so each section is shown as soon
     * as its turn comes rather than after all of them.
     */
    private abstract class BaseStoriesTask extends AsyncTask<Void, Pair<Section, List<NewsItem>>, Void> {

        protected final List<Section> sections;
        protected final int offset;
        /**
         * Passed unchanged to ContentLoader.loadStories for every section of the task.
         */
        protected final boolean forceNetwork;

        protected BaseStoriesTask(Section section, int offset, boolean forceNetwork) {
            this(Collections.singletonList(section), offset, forceNetwork);
        }

        protected BaseStoriesTask(List<Section> sections, int offset, boolean forceNetwork) {
            this.sections = sections;
            this.offset = offset;
            this.forceNetwork = forceNetwork;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Pair<Section, Future<List<NewsItem>>>> sectionFutures = new ArrayList<>();
            // In a multi-section list each section loads displayCount stories; a single section
            // loads perLoadCount per page.
            boolean multipleSections = sections.size() > 1;

            for (Section section : sections) {
                int loadCount = multipleSections ? section.displayCount : section.perLoadCount;

                // Sections without a first feed or with an empty feed URL are skipped and get no
                // onStoriesLoaded callback at all.
                if (section.getFirstFeed() != null) {
                    String url = section.getFirstFeed().feedUrl;
                    if (!TextUtils.isEmpty(url)) {
                        // Every request is issued before any get() waits, so a slow section does
                        // not delay the start of the others.
                        Future<List<NewsItem>> storiesFuture = ContentLoader.loadStories(url, loadCount, offset, forceNetwork);
                        sectionFutures.add(Pair.create(section, storiesFuture));
                    }
                }
            }

            for (Pair<Section, Future<List<NewsItem>>> sectionFuture : sectionFutures) {
                Section section = sectionFuture.first;
                try {
                    // Results are published in section order. A failed section is logged and
                    // reported with null stories.
                    List<NewsItem> stories = sectionFuture.second.get();
                    // get() blocks this background thread; an exception from one section is caught
                    // here and does not stop the remaining sections.
                    publishProgress(Pair.create(section, stories));
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get stories.", e);
                    publishProgress(Pair.create(section, (List<NewsItem>) null));
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Section, List<NewsItem>>... stories) {
            super.onProgressUpdate(stories);

            // Each publishProgress call passes exactly one pair, so only index 0 is read.
            Pair<Section, List<NewsItem>> sectionStories = stories[0];
            Section section = sectionStories.first;
            List<NewsItem> newsItems = sectionStories.second;

            // Indicate slideshow for slideshow sections.
            if (section.hasImageSlideshow() && newsItems != null) {
                for (NewsItem item : newsItems) {
                    item.setSlideshow(true);
                }
            }

            onStoriesLoaded(section, newsItems);
        }

        /**
         * Invoked with the stories loaded for one of the sections, or null if none were loaded.
         */
        protected abstract void onStoriesLoaded(Section section, List<NewsItem> stories);
    }

    /**
     * Used for the initial display (offset 0) and for paging; the progress bar shows and
     * pull-to-refresh is disabled while it runs.
     */
    private class LoadStoriesTask extends BaseStoriesTask {

        private final boolean multipleSections;

        public LoadStoriesTask(List<Section> sections, int offset) {
            // Paging requests, with offset above 0, force the network; the initial load does not.
            super(sections, offset, offset > 0);
            multipleSections = sections.size() > 1;
        }

        public LoadStoriesTask(Section section, int offset) {
            super(section, offset, offset > 0);
            multipleSections = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            messageView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            // Disabled so a pull refresh cannot start over this load; it is enabled again when a
            // result is shown, an empty message appears or the load fails.
            refreshLayout.setEnabled(false);
        }

        @Override
        protected void onStoriesLoaded(Section section, List<NewsItem> stories) {
            if (stories != null) {
                // Paging results do not count as a refresh, so the stale timer keeps running from
                // the last full load.
                if (!loadingMore) {
                    lastRefreshTime = System.currentTimeMillis();
                }

                boolean isBreaking = section.isBreaking();

                int storyCount = stories.size();
                for (int i = 0; i < storyCount; i++) {
                    NewsItem story = stories.get(i);

                    // Articles of a breaking section are tracked with their list position, and
                    // position 0 is labelled hero in trackArticleLoad.
                    if (isBreaking && story.getContentType().equals(ContentType.ARTICLE)) {
                        trackArticleLoad((NewsArticle)story, i);
                    }
                }

                if (isBreaking) {
                    AnalyticsTracker.trackLoadBreakingNewsTotal("regular", stories.size());
                }

                // A non-breaking section of a multi-section list fills its own slot under a
                // section bar; an empty result leaves that slot hidden and the views unchanged.
                if (multipleSections && !isBreaking) {
                    // Loading all sections; populate each from its section feed.
                    if (storyCount > 0) {
                        adapter.setSectionStories(section, stories);
                        messageView.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    // Reached for a single section, or for a breaking section inside a
                    // multi-section list; its stories go into the root slot.
                    if (offset > 0) {
                        // Paging appends to the root stories even when the page came back empty.
                        adapter.appendStories(stories);
                        loadingProgress.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    } else if (storyCount > 0) {
                        // replaceStories clears every section's stories before adding these as
                        // root stories.
                        adapter.replaceStories(stories);
                        loadingProgress.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    } else if (adapter.getItemCount() == 0 && !isBreaking) {
                        messageView.setText(R.string.frn_message_empty_feed);
                        messageView.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                // A failed load, a paging one included, stops the spinner; the message shows only
                // over an empty list.
                if (adapter.getItemCount() == 0 && !section.isBreaking()) {
                    messageView.setText(R.string.frn_error_feed_load_failed);
                    messageView.setVisibility(View.VISIBLE);
                }
                loadingProgress.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
            }
        }

        private void trackArticleLoad(NewsArticle article, int position) {
            String label = position == 0 ? "hero" : "regular";

            String action = "title";
            NewsArticle.Enclosure enclosure = article.getEnclosure();
            if (enclosure != null && enclosure.getUrl() != null) {
                // Articles with an enclosure image are tracked as title_image.
                action = "title_image";
            }

            String headline = AnalyticsTracker.resolveName(article);

            AnalyticsTracker.trackLoadBreakingNewsItem(label, action, position, headline);
        }
    }

    /**
     * Reloads every section from the network at offset 0, keeping the current rows on screen until
     * new results arrive.
     */
    private final class RefreshStoriesTask extends BaseStoriesTask {

        private final boolean multipleSections;

        public RefreshStoriesTask(List<Section> sections) {
            super(sections, 0, true);
            multipleSections = sections.size() > 1;
        }

        @Override
        protected void onStoriesLoaded(Section section, List<NewsItem> stories) {
            if (stories != null) {
                // Record the refresh time and hide the message.
                lastRefreshTime = System.currentTimeMillis();
                messageView.setVisibility(View.GONE);

                boolean isBreaking = section.isBreaking();
                if (isBreaking) {
                    AnalyticsTracker.trackLoadBreakingNewsTotal("pull_to_refresh", stories.size());
                }

                int storyCount = stories.size();

                // A single section replaces its rows; an empty result keeps the old rows and shows
                // the empty message only when there are none.
                if (!multipleSections) {
                    if (storyCount > 0) {
                        adapter.replaceStories(stories);
                        messageView.setVisibility(View.GONE);
                    } else if (adapter.getItemCount() == 0) {
                        messageView.setText(R.string.frn_message_empty_feed);
                        messageView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (storyCount > 0) {
                        // Clearing waits for the first non-empty section, so a refresh where every
                        // section comes back empty keeps the old stories visible.
                        if (!sectionsLoaded) {
                            sectionsLoaded = true;
                            adapter.clearStories();
                        }

                        // If this is a breaking news section replace entire adapter contents.
                        if (isBreaking) {
                            // A breaking section goes into the root slot through replaceStories,
                            // which also drops the other sections' stories.
                            adapter.replaceStories(stories);
                        } else {
                            adapter.setSectionStories(section, stories);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Only a single-section refresh shows a failure toast; in a multi-section refresh
                // a failed section is left as it is.
                if (!multipleSections) {
                    FragmentActivity activity = getActivity();
                    // The task can finish after the fragment has been detached, when getActivity()
                    // returns null.
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, R.string.frn_toast_feed_refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Runs for each section result, so the spinner stops at the first section's result
            // rather than the last.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Flattens the section map into items, a list of (section, story) rows in which a null story
     * marks a section bar; adapter positions index items directly.
     */
    private static class StoryListAdapter extends StickyHeaderAdapter<RecyclerView.ViewHolder> {

        /**
         * False while only root section stories are shown, the first one as a hero article;
         * true once section stories are shown under section bars.
         */
        private boolean hasSectionStories = false;
        private LayoutInflater inflater;
        /**
         * Keys are in section order with the root section first, as the constructor puts it before
         * any other; a null value means no stories.
         */
        private LinkedHashMap<Section, List<NewsItem>> sectionStories = new LinkedHashMap<>();
        private final Section rootSection;
        private List<Pair<Section, NewsItem>> items = new ArrayList<>();
        private OnSectionClickListener sectionClickListener;

        public StoryListAdapter(Context context, Section rootSection) {
            this.rootSection = rootSection;
            this.inflater = LayoutInflater.from(context);
            sectionStories.put(rootSection, null);
        }

        public void addSections(List<Section> sections) {
            for (Section section : sections) {
                sectionStories.put(section, null);
            }
        }

        public void clearStories() {
            for (Map.Entry<Section, List<NewsItem>> entry : sectionStories.entrySet()) {
                // Only the values are reset; the keys and their order stay.
                entry.setValue(null);
            }
            rebuildItems();
        }

        private void rebuildItems() {
            items.clear();

            for (Map.Entry<Section, List<NewsItem>> sectionEntry : sectionStories.entrySet()) {
                Section section = sectionEntry.getKey();
                List<NewsItem> stories = sectionEntry.getValue();

                // A section with null or empty stories adds no rows, not even a bar.
                if (stories != null && !stories.isEmpty()) {
                    // Faux item indicates that this is a new section.
                    if (!section.equals(rootSection) || hasSectionStories) {
                        items.add(Pair.create(section, (NewsItem)null));
                    }

                    // Dedupe stories.
                    Set<String> seenStoryIds = new HashSet<>();

                    for (NewsItem story : stories) {
                        // Duplicates are dropped by guid text within one section only, so a story
                        // in two sections is listed in both. Example: root stories with ids a, b,
                        // a give rows a, b.
                        String id = story.getGuid().getText();
                        if (!seenStoryIds.contains(id)) {
                            seenStoryIds.add(id);
                            items.add(Pair.create(section, story));
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }

        public void replaceStories(List<NewsItem> stories) {
            // Afterwards only these stories remain, as root stories; every other section's stories
            // are dropped.
            clearStories();
            appendStories(stories);
        }

        public void appendStories(List<NewsItem> stories) {
            // The root list is created here and owned by the adapter, so appends never change a
            // caller's list; replaceStories resets it to null first.
            List<NewsItem> rootSectionStories = sectionStories.get(rootSection);
            if (rootSectionStories == null) {
                rootSectionStories = new ArrayList<>();
                sectionStories.put(rootSection, rootSectionStories);
            }

            rootSectionStories.addAll(stories);
            rebuildItems();
        }

        public void setSectionStories(Section section, List<NewsItem> stories) {
            hasSectionStories = true;
            // The stories are copied so later changes to the caller's list do not alter the rows;
            // this also switches the adapter to the mode with section bars, and nothing switches
            // it back.
            sectionStories.put(section, new ArrayList<>(stories));
            rebuildItems();
        }

        public void setSectionClickListener(OnSectionClickListener listener) {
            this.sectionClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // View types are 0 for a section bar, 1 for a hero story and 2 for a compact story,
            // matching getItemViewType; any other type yields null.
            switch (viewType) {
                case 0: {
                    View view = inflater.inflate(R.layout.frn_list_item_category_bar, parent, false);
                    final RecyclerView.ViewHolder categoryHolder = new SectionHolder(view);
                    viewHolder = categoryHolder;

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (sectionClickListener != null) {
                                // The position is read at click time because the holder may have
                                // been rebound to another row; breaking sections are never passed
                                // to the listener.
                                int position = categoryHolder.getLayoutPosition();
                                Section section = items.get(position).first;
                                if (!section.isBreaking()) {
                                    sectionClickListener.onSectionSelected(section);
                                }
                            }
                        }
                    });
                    break;
                }
                case 1: {
                    View view = inflater.inflate(R.layout.frn_list_item_story_hero, parent, false);
                    viewHolder = new ArticleHolder(view, parent);
                    break;
                }
                case 2:
                    View view = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false);
                    viewHolder = new CompactStoryHolder(view);
                    break;
                default:
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Pair<Section, NewsItem> sectionEntry = items.get(position);
            Section section = sectionEntry.first;
            NewsItem story = sectionEntry.second;

            switch (holder.getItemViewType()) {
                case 0: {
                    SectionHolder sectionHolder = (SectionHolder)holder;
                    sectionHolder.bind(section);
                    break;
                }
                case 1: {
                    ArticleHolder articleHolder = (ArticleHolder)holder;
                    articleHolder.bind(section, story, "category");
                    break;
                }
                case 2:
                    CompactStoryHolder storyHolder = (CompactStoryHolder)holder;
                    storyHolder.bind(section, story, "category");
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            int itemType;

            // Without section stories there are no bars, so position 0 is the hero and every later
            // row is compact.
            if (!hasSectionStories) {
                itemType = position == 0 ? 1 : 2;
            } else {
                if (items.get(position).second == null) {
                    itemType = 0;
                } else {
                    // A story is the hero when it is the first row or directly follows a bar.
                    // Example: rows [bar A, a1, a2, bar B, b1] give types 0, 1, 2, 0, 1.
                    Pair<Section, NewsItem> precedingItem = position == 0 ? null : items.get(position - 1);
                    itemType = precedingItem == null || precedingItem.second == null ? 1 : 2;
                }
            }

            return itemType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean isHeaderPosition(int position) {
            // Before section stories are set no row has type 0, so no sticky header appears.
            return getItemViewType(position) == 0;
        }

        @Override
        public void onStickyHeaderShown(RecyclerView.ViewHolder holder) {
            // Restore full opacity.
            holder.itemView.setAlpha(1);
        }

        @Override
        public void onStickyHeaderHidden(RecyclerView.ViewHolder holder) {
            // Restore full opacity.
            holder.itemView.setAlpha(1);
        }
    }

    /**
     * Callback for when a section bar is selected.
     */
    public interface OnSectionClickListener {

        /**
         * Invoked when a section bar has been selected.
         *
         * @param section the section that was selected.
         */
        void onSectionSelected(Section section);
    }
}
