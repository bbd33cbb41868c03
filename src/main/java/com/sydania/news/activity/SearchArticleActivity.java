/*
 * Searches articles by a text query and lists the results. A tapped result opens an article in the
 * story screen, or loads and plays a video clip. Queries arrive as ACTION_SEARCH intents, at
 * launch or through onNewIntent, and go to the adapter, whose Filter runs the search off the main
 * thread. The adapter then shows the result list, an empty-result message or an error message. The
 * articleTapped flag ties searches to taps for analytics: each new search, and the destruction of
 * the activity, reports whether the previous search led to a tap. Video results are resolved by a
 * background task that builds the clip URL, loads the item and starts the video player.
 */
package com.sydania.news.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.ContentType;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.SearchConfig;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.FeedSearch;
import com.sydania.news.util.KeyboardVisibilityListener;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchArticleActivity extends BaseActivity {
    private static final String LOG_TAG = SearchArticleActivity.class.getSimpleName();

    private SearchView searchView;
    private RecyclerView resultsView;
    private SearchResultAdapter resultAdapter;
    /**
     * This has three states. It is null before any search, false after a search with no tap yet,
     * and true once a result of the current search is tapped. runSearch reports and resets it, and
     * onDestroy reports it one last time.
     */
    private Boolean articleTapped = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SearchConfig searchConfig = AppConfigManager.getInstance().getConfig().search;
        setAdsSuppressed(!searchConfig.showAds);
        setAdTarget(searchConfig.getAdTarget());

        setContentView(R.layout.frn_activity_search_article);

        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);

        setSupportActionBar(toolbar);
        configureActionBar();

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchInfo =
                searchManager.getSearchableInfo(getComponentName());

        searchView = (SearchView) findViewById(R.id.frn_search_view);
        // The searchable info ties the view to this activity's component, so a submitted query
        // comes back to this activity as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchInfo);
        searchView.setIconifiedByDefault(false);

        TextView searchMessage = (TextView) findViewById(R.id.frn_search_message);
        View loadingView = findViewById(R.id.frn_loading_view);

        resultsView = (RecyclerView) findViewById(R.id.frn_search_results_view);
        resultsView.setLayoutManager(new LinearLayoutManager(this));

        // The loading and message views must be set before handleIntent runs, because search() and
        // publishResults use them without null checks.
        resultAdapter = new SearchResultAdapter(this);
        resultAdapter.setLoadingIndicator(loadingView);
        resultAdapter.setMessageView(searchMessage);

        resultsView.setAdapter(resultAdapter);

        handleIntent(getIntent());

        View root = findViewById(R.id.root);
        // The banner ad is hidden while the soft keyboard is shown and shown again when the
        // keyboard closes.
        new KeyboardVisibilityListener(root).addListener(new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                setBannerVisible(false);
            }

            @Override
            public void onKeyboardHidden() {
                setBannerVisible(true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent() calls return this search rather than the launching
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenAppear("search");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackScreenDisappear("search");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This reports the outcome of the last search. Nothing is sent if no search ever ran.
        if (articleTapped != null) {
            AnalyticsTracker.trackInteractSearch(articleTapped);
        }
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            runSearch(query);
        }
    }

    /**
     * The order matters: the previous search's outcome is reported before the flag is reset for
     * the new one. For example, search "storm" and tap a result (true), then search "flood":
     * trackInteractSearch(true) is sent for "storm", and the flag becomes false for "flood".
     */
    private void runSearch(String query) {
        resultAdapter.search(query);

        AnalyticsTracker.trackEnterSearch(query);
        if (articleTapped != null) {
            AnalyticsTracker.trackInteractSearch(articleTapped);
        }
        articleTapped = false;
    }

    private class SearchResultAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
        private final List<FeedSearch.Result> articles = new ArrayList<>();
        private final Context context;
        private final LayoutInflater inflater;
        private final Picasso imageLoader;
        /**
         * Android's Filter runs performFiltering on a worker thread and publishResults on the main
         * thread. A new filter() call cancels any request that has not started yet.
         */
        private final Filter articleFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty or null query skips the search and returns count 0 with null values,
                // which publishResults shows as the empty-result message.
                if (StringUtils.isNotEmpty(constraint)) {
                    try {
                        List<FeedSearch.Result> values = FeedSearch.search(context, constraint.toString());
                        results.count = values.size();
                        results.values = values;
                    } catch (Exception e) {
                        results.count = 0;
                        // The exception is stored as the values so that publishResults can tell a
                        // failed search from one with no hits.
                        results.values = e;
                        Log.e("SearchResultAdapter", "Failed to search articles.", e);
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is cleared on every publish, so a failed or empty search also removes
                // the previous results.
                articles.clear();
                if (results.count > 0) {
                    articles.addAll((List<FeedSearch.Result>) results.values);
                    messageView.setVisibility(View.GONE);
                } else {
                    if (results.values instanceof Exception) {
                        messageView.setText(R.string.frn_error_search_article_failed);
                    } else {
                        messageView.setText(R.string.frn_message_empty_search_result);
                    }
                    messageView.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();

                // This hides the spinner that search() showed, whatever the outcome.
                loadingIndicator.setVisibility(View.GONE);
            }
        };

        private View loadingIndicator;
        private TextView messageView;

        private SearchResultAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.imageLoader = Picasso.with(this.context);
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStoryView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ArticleViewHolder holder, int position) {
            bindStoryView(holder, position);
        }

        public ArticleViewHolder createStoryView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false);
            final ArticleViewHolder holder = new ArticleViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    // No position while the rows are being replaced: the tap is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is read when the tap happens, not captured at bind time, so it
                    // indexes the current list.
                    FeedSearch.Result result = articles.get(position);
                    onStoryClicked(view, result, position);
                }
            });

            return holder;
        }

        public void bindStoryView(ArticleViewHolder holder, int position) {
            FeedSearch.Result item = articles.get(position);

            holder.headlineText.setText(item.headline);

            Date updatedAt = getStoryDate(item);
            if (updatedAt == null) {
                holder.updatedAtText.setVisibility(View.INVISIBLE);
                holder.agoText.setVisibility(View.INVISIBLE);
            } else {
                // A recent date also shows the "ago" label. For older dates the label is set to
                // GONE so it takes no space.
                boolean recent = DateUtils.isRecent(updatedAt);

                holder.updatedAtText.setText(DateUtils.formatRelative(updatedAt));
                holder.updatedAtText.setVisibility(View.VISIBLE);

                if (recent) {
                    holder.agoText.setVisibility(View.VISIBLE);
                } else {
                    holder.agoText.setVisibility(View.GONE);
                }
            }

            // A blank thumbnail hides the whole image container, including the play indicator
            // inside it.
            if (StringUtils.isBlank(item.thumbnail)) {
                holder.containerLayout.setVisibility(View.GONE);
            } else {
                // The image request is sized to the dimensions ViewUtils reports for the image
                // view, then center-cropped to fill them.
                ViewUtils.Size size = ViewUtils.getViewSize(holder.storyImage);

                imageLoader.load(item.thumbnail)
                        .resize(size.width, size.height)
                        .centerCrop()
                        .into(holder.storyImage);

                holder.containerLayout.setVisibility(View.VISIBLE);

                // Only video clip results show the play indicator over their thumbnail.
                if (item.searchResultType == ContentType.VIDEO_CLIP) {
                    holder.playIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.playIndicator.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * The current search is marked as tapped before tracking. Articles open the story screen
         * directly, and video clips need a network load first. Other content types are tracked but
         * open nothing.
         */
        private void onStoryClicked(View view, FeedSearch.Result item, int position) {
            Context context = view.getContext();
            String clickUrl = item.buildStoriesUrl(context);

            articleTapped = true;
            AnalyticsTracker.trackSelectSearchItem(position, "article");
            AnalyticsTracker.trackSelectStory("search", "internal_native",
                    "unknown", item.newsItemId, "tap", 1);

            if (item.searchResultType == ContentType.ARTICLE) {
                context.startActivity(StoryActivity.createIntentForUrl(context, clickUrl));
            } else if (item.searchResultType == ContentType.VIDEO_CLIP) {
                // executeParallel uses the thread-pool executor, so this load does not wait behind
                // other AsyncTasks. The adapter's context is this activity.
                AsyncTaskCompat.executeParallel(new VideoLoadTask(this.context, item));
            }
        }

        private Date getStoryDate(FeedSearch.Result item) {
            // This prefers the last-updated date and falls back to the creation date. The result
            // is null when both are missing, and bindStoryView then hides both date labels.
            Date date = item.lastUpdated != null ? item.lastUpdated : null;

            if (date == null) {
                date = item.createdAt != null ? item.createdAt : null;
            }

            return date;
        }

        public void search(String query) {
            // The spinner is shown before the asynchronous filter starts, and publishResults hides
            // it again.
            loadingIndicator.setVisibility(View.VISIBLE);
            articleFilter.filter(query);
        }

        public void setLoadingIndicator(View indicator) {
            loadingIndicator = indicator;
        }

        public void setMessageView(TextView messageView) {
            this.messageView = messageView;
        }
    }

    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup rootLayout;
        public final ViewGroup containerLayout;
        public final CustomTextView headlineText;
        public final CustomTextView agoText;
        public final CustomTextView updatedAtText;
        public final ImageView storyImage;
        public final ImageView playIndicator;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            rootLayout = (ViewGroup) itemView.findViewById(R.id.frn_layout_root);
            containerLayout = (ViewGroup) itemView.findViewById(R.id.frn_container);
            storyImage = (ImageView) itemView.findViewById(R.id.frn_image_story);
            playIndicator = (ImageView) itemView.findViewById(R.id.frn_play_indicator_image);
            headlineText = (CustomTextView) itemView.findViewById(R.id.frn_text_story_headline);
            updatedAtText = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_at);
            agoText = (CustomTextView) itemView.findViewById(R.id.frn_ago);
        }
    }

    /**
     * The class is static, so it holds only the context and result passed to it, with no implicit
     * reference to the adapter.
     */
    private static final class VideoLoadTask extends AsyncTask<Void, Void, NewsItem> {
        private final Context context;
        private final FeedSearch.Result item;

        public VideoLoadTask(Context context, FeedSearch.Result item) {
            this.context = context;
            this.item = item;
        }

        @Override
        protected NewsItem doInBackground(Void... params) {
            // Any exception while building the URL or loading the story is logged and leaves null.
            // onPostExecute then turns that null into the error toast.
            NewsItem item = null;
            try {
                String clipUrl = this.item.buildClipsUrl(context);
                item = ContentLoader.loadStory(context, clipUrl).get();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to get clip", e);
            }
            return item;
        }

        @Override
        protected void onPostExecute(NewsItem videoItem) {
            playClip(videoItem);
        }

        protected void playClip(NewsItem newsItem) {
            if (newsItem != null) {
                // The loaded item is treated as a video item, since it was fetched from the clip
                // URL.
                VideoItem videoItem = (VideoItem) newsItem;
                // The stream URL depends on whether Wi-Fi is connected. A null URL means there is
                // nothing to play, and it is reported as a load error.
                String videoUrl = videoItem.getStreamUrl(NetworkUtils.isWifiConnected());

                if (videoUrl != null) {
                    String clipName = AnalyticsTracker.resolveNameOrDefault(videoItem, videoUrl);
                    String thumbUrl = null;
                    NewsItem.Thumbnail thumb = videoItem.getThumbnail();
                    if (thumb != null) {
                        thumbUrl = thumb.getUrl();
                    }

                    Intent videoIntent = FranklyVideoActivity.createIntent(this.context,
                            null, videoItem.getClipId(), videoUrl,
                            clipName, thumbUrl, videoItem.getTitle());
                    this.context.startActivity(videoIntent);
                } else {
                    showLoadError();
                }
            } else {
                showLoadError();
            }
        }

        private void showLoadError() {
            Toast.makeText(this.context, R.string.frn_toast_video_load_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
