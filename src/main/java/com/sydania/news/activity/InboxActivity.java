/*
 * Shows inbox messages newest first, grouped by local calendar day, with the current day's header
 * pinned above the list by StickyHeaderHelper. The list reloads from inboxManager.g() on every
 * onResume, on pull-to-refresh, and on the inboxListener callback, which is registered only
 * between onResume and onPause. InboxAdapter flattens the sorted messages into one items list that
 * mixes Long day headers, null dividers and Pair rows. A row whose story is not yet in
 * ArticleCache starts a LoadStoryTask, which later swaps the loaded NewsItem into that same index.
 * Category labels are tinted from a title-to-color map built once from the config sections.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.Section;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.sydania.news.util.ArticleCache;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.sticky.StickyHeaderAdapter;
import com.sydania.news.widget.sticky.StickyHeaderHelper;
import com.sydania.news.R;
import com.squareup.picasso.Picasso;
import com.urbanairship.q;
import com.urbanairship.richpush.b_2;
import com.urbanairship.richpush.c_2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.collections4.map.HashedMap;

public class InboxActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView inboxList;
    private ViewGroup stickyHolder;
    private TextView emptyView;

    private StickyHeaderHelper stickyHeader;

    private InboxAdapter adapter;
    /**
     * Set once in onCreate; onResume adds inboxListener to it and onPause removes it, so its
     * callback reaches this activity only while it is resumed.
     */
    private b_2 inboxManager;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshInbox();
        }
    };

    /**
     * The callback reloads the whole list, the same as a pull-to-refresh.
     */
    private b_2.b_3 inboxListener = new b_2.b_3() {
        @Override
        public void a() {
            refreshInbox();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_inbox);

        setSupportActionBar((Toolbar) findViewById(R.id.frn_toolbar));
        configureActionBar();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.frn_swipe_refresh_layout);
        inboxList = (RecyclerView) findViewById(R.id.frn_inbox_list);
        stickyHolder = (ViewGroup) findViewById(R.id.frn_inbox_sticky_holder);
        emptyView = (TextView) findViewById(R.id.frn_text_empty);

        adapter = new InboxAdapter(this);
        stickyHeader = new StickyHeaderHelper(stickyHolder);

        inboxList.setAdapter(adapter);
        inboxList.setLayoutManager(new LinearLayoutManager(this));
        inboxList.addOnScrollListener(stickyHeader);
        // Lets the sticky helper see every notifyDataSetChanged and notifyItemChanged the adapter
        // sends, so the pinned header tracks rebuilt and updated rows.
        adapter.registerAdapterDataObserver(stickyHeader.getDataObserver());

        refreshLayout.setOnRefreshListener(refreshListener);

        inboxManager = q.a().q();

        // Precondition: the config is already loaded and sections is non-null here. The colors are
        // set before onResume runs the first refresh, so the first bind already sees them.
        List<Section> sections = AppConfigManager.getInstance().getConfig().sections;
        adapter.setCategoryColors(buildCategoryColors(sections), getResources().getColor(R.color.frn_inbox_category_text_default_color));
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAppear("message_inbox");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the refresh means changes that arrive while the list is reloading
        // still trigger another refresh.
        inboxManager.a(inboxListener);
        refreshInbox();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inboxManager.b(inboxListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.trackScreenDisappear("message_inbox");
    }

    /**
     * Maps each section title to highlightColor, or to backgroundColor when that is null; both may
     * be null, leaving a null value, and categoryLabel then uses defaultColor. A repeated title
     * keeps the later section's color. Example: a section "Sports" with no highlight and
     * background 0xFF0000FF maps "Sports" to 0xFF0000FF.
     */
    private static Map<String, Integer> buildCategoryColors(List<Section> sections) {
        Map<String, Integer> result = new HashedMap<>();
        for (Section s : sections) {
            Integer color = s.highlightColor;
            if (color == null) {
                color = s.backgroundColor;
            }
            result.put(s.title, color);
        }
        return result;
    }

    private void refreshInbox() {
        List<c_2> messages = inboxManager.g();
        // The rows always follow the inbox; an empty result also shows the empty view.
        adapter.setMessages(messages);
        if (messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Stopping the spinner here covers every path into this method, not only pull-to-refresh.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Each entry in items is one of three kinds: a Long is a day header (view type 0), null is a
     * divider (type 2), and a Pair of message and optional NewsItem is a story row (type 1). Only
     * type-0 positions are reported as sticky headers.
     */
    private static class InboxAdapter extends StickyHeaderAdapter<RecyclerView.ViewHolder> {
        private static final String TAG = InboxAdapter.class.getSimpleName();

        /**
         * Negates an ascending comparison of f() so larger values sort first. The long overload
         * compares values instead of subtracting them, which avoids overflow. Example: 200 against
         * 100 gives 1, and negating it gives -1, so 200 comes first.
         */
        private static final Comparator<c_2> NEWEST_FIRST = new Comparator<c_2>() {
            @Override
            public int compare(c_2 lhs, c_2 rhs) {
                return -compare(lhs.f(), rhs.f());
            }

            public int compare(long lhs, long rhs) {
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }
        };

        private final Context context;
        private final LayoutInflater inflater;
        private final Picasso picasso;

        /**
         * Indexed by adapter position and rebuilt in full by rebuildItems. LoadStoryTask writes
         * back into it by index.
         */
        private final List<Object> items = new ArrayList<>();
        /**
         * Sorted private copy of the last list passed to setMessages, so sorting never touches the
         * caller's list.
         */
        private final List<c_2> messages = new ArrayList<>();
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        /**
         * Map from category name to its color
         */
        private Map<String, Integer> categoryColors = Collections.emptyMap();
        /**
         * Used when a category has no color entry, or maps to null.
         */
        private int defaultColor = Color.BLACK;

        InboxAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            picasso = Picasso.with(context);
        }

        public void setCategoryColors(Map<String, Integer> categoryColors, int defaultColor) {
            this.categoryColors = categoryColors;
            this.defaultColor = defaultColor;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item == null) {
                return 2;
            }

            return item instanceof Long ? 0 : 1;
        }

        /**
         * Dividers use their position as id. Headers and pairs use the identity hash of the boxed
         * Long or Pair, so a pair replaced by LoadStoryTask gets a new id.
         */
        @Override
        public long getItemId(int position) {
            Object item = items.get(position);
            return item == null ? position : System.identityHashCode(item);
        }

        @Override
        public boolean isHeaderPosition(int position) {
            return getItemViewType(position) == 0;
        }

        public void setMessages(List<c_2> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
            Collections.sort(this.messages, NEWEST_FIRST);

            rebuildItems();
        }

        /**
         * Emits two items per message: a header or a divider, then the pair. Example: messages on
         * days 10, 10 and 9 give [ts, pair, null, pair, ts, pair].
         */
        private void rebuildItems() {
            ArticleCache cache = ArticleCache.getInstance();

            items.clear();
            TimeZone tz = TimeZone.getDefault();
            // For timestamps from the epoch on, day is at least 0, so the first message always
            // gets a header.
            int lastDay = -1;
            for (c_2 message : messages) {
                long timestamp = message.f();
                // Local day number: the zone offset at that instant is added to the UTC millis,
                // then the sum is divided by 86,400,000. Example: 90,000,000 ms is day 1 at UTC+0.
                // At UTC-2 it becomes 82,800,000 ms, which is day 0, so the message falls under
                // the previous day's header.
                int day = (int) ((tz.getOffset(timestamp) + timestamp) / android.text.format.DateUtils.DAY_IN_MILLIS);
                // a timestamp header starts each new day, a null entry is a divider within the day
                if (lastDay != day) {
                    items.add(timestamp);
                    lastDay = day;
                } else {
                    items.add(null);
                }

                // The lookup key is the story URL. A miss returns null, so the row first shows the
                // message's own headline and image.
                NewsItem item = cache.findItem(getStoryUrl(message));
                Pair<c_2, NewsItem> pair = Pair.create(message, item);
                items.add(pair);

                if (item == null) {
                    // items.size() - 1 is the index of the pair just added. executeParallel runs
                    // the loads on the thread pool instead of queuing them one after another.
                    AsyncTaskCompat.executeParallel(new LoadStoryTask(context, items.size() - 1, pair));
                }
            }
            // One full refresh after the rebuild, since any number of rows may have moved.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.frn_inbox_item_timestamp, parent, false);
                    holder = new TimestampViewHolder(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.frn_inbox_item_story, parent, false);
                    holder = new StoryViewHolder(view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.frn_inbox_item_divider, parent, false);
                    holder = new DividerViewHolder(view);
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected view type: " + viewType);

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TimestampViewHolder) {
                TimestampViewHolder tvh = (TimestampViewHolder) holder;
                Long timestamp = (Long) items.get(position);
                // DateFormat.format(Object) accepts a Number as epoch millis, so the boxed Long is
                // formatted directly.
                tvh.timestamp.setText(dateFormat.format(timestamp));
            } else if (holder instanceof StoryViewHolder) {
                StoryViewHolder svh = (StoryViewHolder) holder;
                // The unchecked cast holds because only Pair entries get view type 1, and so only
                // they get a StoryViewHolder.
                Pair<c_2, NewsItem> pair = (Pair<c_2, NewsItem>) items.get(position);
                c_2 message = pair.first;
                NewsItem item = pair.second;

                Date date = message.e();
                // The headline and the image prefer the loaded NewsItem and fall back to the
                // message's own data.
                CharSequence category = categoryLabel(message);
                String headline = headline(message, item);
                String imageUrl = imageUrl(message, item);

                // StringUtils.isEmpty is true for null, so a message with no category hides the
                // label.
                if (!StringUtils.isEmpty(category)) {
                    svh.category.setText(category);
                    svh.category.setVisibility(View.VISIBLE);
                } else {
                    svh.category.setVisibility(View.GONE);
                }

                svh.headline.setText(headline);
                // The relative text is set in both branches; only the visibility of the ago label
                // depends on isRecent.
                if (DateUtils.isRecent(date)) {
                    svh.ago.setVisibility(View.VISIBLE);
                    svh.updatedAt.setText(DateUtils.formatRelative(date));
                } else {
                    svh.ago.setVisibility(View.GONE);
                    svh.updatedAt.setText(DateUtils.formatRelative(date));
                }
                // Only null hides the image container. An empty URL keeps it visible, and
                // loadImage then loads nothing.
                if (imageUrl == null) {
                    svh.container.setVisibility(View.GONE);
                } else {
                    svh.container.setVisibility(View.VISIBLE);
                    loadImage(imageUrl, svh.storyImage);
                }

                // A new listener is made on each bind so the click acts on the message now bound
                // to this recycled view.
                svh.itemView.setOnClickListener(new StoryClickListener(message));
            }
        }

        /**
         * Reads the string under "category" from message.h(). It returns null when that is absent,
         * which hides the label. Otherwise a span colors the whole text. Example: "Weather" with
         * no map entry gets defaultColor.
         */
        private CharSequence categoryLabel(c_2 message) {
            String category = message.h().getString("category");
            Integer color = categoryColors.get(category);
            if (color == null) {
                color = defaultColor;
            }

            SpannableString categoryText = null;
            if (category != null) {
                categoryText = new SpannableString(category);
                categoryText.setSpan(new ForegroundColorSpan(color), 0, category.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return categoryText;
        }

        private static String headline(c_2 message, NewsItem item) {
            return item != null ? item.getTitle() : message.c();
        }

        private static String getStoryUrl(c_2 message) {
            return UrbanAirshipProvider.getStoryUrl(message);
        }

        /**
         * Uses the thumbnail URL when the story is loaded and has a thumbnail; otherwise it uses
         * "image_url" from message.h(), which may be null.
         */
        private static String imageUrl(c_2 message, NewsItem item) {
            if (item != null) {
                NewsItem.Thumbnail thumbnail = item.getThumbnail();
                if (thumbnail != null) {
                    return thumbnail.getUrl();
                }
            }

            return message.h().getString("image_url");
        }

        /**
         * The image is resized to the size ViewUtils.getViewSize reports for the target view.
         */
        private void loadImage(String url, ImageView view) {
            ViewUtils.Size size = ViewUtils.getViewSize(view);
            if (!TextUtils.isEmpty(url)) {
                picasso.load(url).resize(size.width, size.height).into(view);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Both shown and hidden set the header row back to full opacity.
         */
        @Override
        public void onStickyHeaderShown(RecyclerView.ViewHolder holder) {
            holder.itemView.setAlpha(1f);
        }

        @Override
        public void onStickyHeaderHidden(RecyclerView.ViewHolder holder) {
            holder.itemView.setAlpha(1f);
        }

        private static class StoryViewHolder extends RecyclerView.ViewHolder {
            public final ViewGroup root;
            public final View container;

            public final CustomTextView category;
            public final CustomTextView headline;
            public final CustomTextView updatedAt;
            public final CustomTextView ago;

            public final ImageView storyImage;

            public StoryViewHolder(View itemView) {
                super(itemView);

                category = (CustomTextView) itemView.findViewById(R.id.frn_category);
                root = (ViewGroup) itemView.findViewById(R.id.frn_layout_root);
                storyImage = (ImageView) itemView.findViewById(R.id.frn_image_story);
                container = itemView.findViewById(R.id.frn_container);
                headline = (CustomTextView) itemView.findViewById(R.id.frn_text_story_headline);
                updatedAt = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_at);
                ago = (CustomTextView) itemView.findViewById(R.id.frn_ago);
            }
        }

        private static class TimestampViewHolder extends RecyclerView.ViewHolder {
            public final TextView timestamp;

            public TimestampViewHolder(View itemView) {
                super(itemView);
                timestamp = (TextView) itemView.findViewById(R.id.frn_timestamp);
            }
        }

        private static class DividerViewHolder extends RecyclerView.ViewHolder {
            public DividerViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * On each tap it calls a() on q.a().q() with a one-element set of message.a(), whether or
         * not a story URL exists. It opens StoryActivity only when the URL is non-null and shows a
         * toast otherwise. It logs the tap in either case, with "unknown" standing in for an empty
         * category.
         */
        private class StoryClickListener implements View.OnClickListener {

            private final c_2 message;

            public StoryClickListener(c_2 message) {
                this.message = message;
            }

            @Override
            public void onClick(View view) {
                Context context = view.getContext();

                String href = getStoryUrl(message);
                CharSequence category = categoryLabel(message);

                Intent intent = StoryActivity.createIntentForUrl(context, href);

                q.a().q().a(Collections.singleton(message.a()));
                if (href != null) {
                    context.startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(view.getContext(), R.string.frn_unavailable_article, Toast.LENGTH_SHORT);
                    toast.show();
                }

                AnalyticsTracker.trackSelectStoryDefault(
                        "message_inbox",
                        "internal_native",
                        !StringUtils.isEmpty(category)
                                ? String.valueOf(category)
                                : "unknown",
                        href,
                        "tap");
            }
        }

        /**
         * Holds the index and the exact Pair that was added to items, so the result can be matched
         * against the row it was started for.
         */
        private class LoadStoryTask extends AsyncTask<Void, Void, NewsItem> {
            private final Context context;
            private final int position;
            private final Pair<c_2, NewsItem> pair;

            public LoadStoryTask(Context context, int position, Pair<c_2, NewsItem> pair) {
                this.context = context;
                this.position = position;
                this.pair = pair;
            }

            @Override
            protected NewsItem doInBackground(Void... params) {
                String href = getStoryUrl(pair.first);

                NewsItem result;
                try {
                    // get() blocks this background thread until the load finishes. Any exception
                    // is logged and becomes null, which onPostExecute ignores.
                    result = ContentLoader.loadStory(context, href).get();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get " + href, e);
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(NewsItem item) {
                super.onPostExecute(item);
                // The identity check drops results that arrive after setMessages rebuilt the rows,
                // which may now be fewer.
                if (item != null && position < items.size() && items.get(position) == pair) {
                    // A new Pair replaces the old one rather than changing it, and
                    // notifyItemChanged rebinds only that row.
                    Pair<c_2, NewsItem> np = Pair.create(pair.first, item);
                    items.set(position, np);
                    notifyItemChanged(position);
                }
            }
        }
    }
}
