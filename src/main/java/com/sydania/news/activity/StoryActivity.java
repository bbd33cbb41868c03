/*
 * Shows news stories in a swipeable pager, one StoryDetailFragment per page, in one of two modes
 * picked by the launch intent. In section mode, pages are keyed by story guid, and StoryLoadTask
 * appends further stories from the section's feed as the reader nears the end. In URL mode, a
 * fixed list of URLs is shown and there is no section. onCreate builds the StoryPagerAdapter, and
 * the page-change listener keeps currentPosition, previousPosition, ad targeting, analytics and
 * loading in step. Links tapped inside a story arrive through openLink and open in a custom tab,
 * with WebActivity as the fallback.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.ads.AdManager;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.fragment.StoryDetailFragment;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.customtabs.CustomTabsManager;
import com.sydania.news.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoryActivity extends BaseActivity implements StoryDetailFragment.LinkOpener {
    private ViewPager pager;
    private CustomTabsManager customTabsManager;

    private StoryPagerAdapter pagerAdapter;
    private Section section;
    private StoryLoadTask loadTask;
    /**
     * True from onPreExecute until showStories runs, so only one StoryLoadTask runs at a time; a
     * task cancelled in onDestroy never reaches showStories and leaves it set.
     */
    private boolean loading = false;
    /**
     * In certain cases we know which story to navigate to even before loading the section.
     */
    private String pendingGuid;
    /**
     * Both start at the opening page; onPageSelected compares them to tell a real page change from
     * a reselection before counting a swipe toward interstitials.
     */
    private int previousPosition;
    private int currentPosition;

    public static Intent createIntent(Context context, Section section, Map<String, String> guidMap, String guidToDisplayFirst) {
        // The map travels as two parallel lists that onCreate pairs back by index, which relies on
        // keySet() and values() iterating in the same order; a LinkedHashMap argument also keeps
        // the reader's page order.
        return new Intent(context, StoryActivity.class)
                .putExtra("arg_section", section)
                .putExtra("arg_story_guid_list", new ArrayList<>(guidMap.keySet()))
                .putExtra("arg_story_link_list", new ArrayList<>(guidMap.values()))
                .putExtra("arg_story_guid", guidToDisplayFirst);
    }

    public static Intent createIntentForUrl(Context context, String url) {
        // A single URL becomes a one-page URL-mode pager opened at index 0.
        return createIntentForUrls(context, new String[] { url }, 0);
    }

    public static Intent createIntentForUrls(Context context, String[] urls, int initiallyActiveIndex) {
        // No section extra is set, so onCreate takes the URL branch; initiallyActiveIndex must be
        // a valid index into urls.
        return new Intent(context, StoryActivity.class)
                .putExtra("arg_story_urls", urls).putExtra("arg_init_index", initiallyActiveIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            // The presence of the section extra alone picks the mode; without it section stays
            // null, which turns off further loading and all section-based ad settings.
            boolean sectionDriven = intent.hasExtra("arg_section");
            if (sectionDriven) {
                section = intent.getParcelableExtra("arg_section");
            }

        // In URL mode no ad suppression or ad target is set here.
        if (section != null) {
            setAdsSuppressed(!section.shouldShowAds());
            setAdTarget(section.getFirstAdTarget());
        }

        setContentView(R.layout.frn_activity_story);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        ImageView logoView = (ImageView) findViewById(R.id.frn_image_logo);
        setSupportActionBar(toolbar);

            setClientLogo(logoView);
            configureActionBar();

        // onStart binds its service and onStop unbinds it, and openLink takes its session from it.
        customTabsManager = new CustomTabsManager();

        pager = (ViewPager) findViewById(R.id.frn_container);
            if (sectionDriven) {
                List<String> guids = intent.getStringArrayListExtra("arg_story_guid_list");
                List<String> links = intent.getStringArrayListExtra("arg_story_link_list");
                final int segmentSize = guids.size();
                // Rebuilt in the order the lists were sent, so page i shows guids.get(i) with
                // links.get(i); links must hold at least as many entries as guids.
                Map<String, String> storyGuidToLink = new LinkedHashMap<>(segmentSize);
                for (int i = 0; i < segmentSize; i++) {
                    storyGuidToLink.put(guids.get(i), links.get(i));
                }
                // setStories runs before setAdapter, so the pager's first count already includes
                // every story passed in.
                pagerAdapter = new StoryPagerAdapter(section, getSupportFragmentManager());
                pagerAdapter.setStories(storyGuidToLink);

                pager.setAdapter(pagerAdapter);
                pendingGuid = intent.getStringExtra("arg_story_guid");
                // The adapter's getItemPosition doubles as a guid lookup: it gives the guid's
                // index, or -1 when the story is not loaded yet, in which case pendingGuid stays
                // set and showStories retries the lookup after each appended batch.
                int currentPosition = pagerAdapter.getItemPosition(pendingGuid);
                if (currentPosition >= 0) {
                    previousPosition = currentPosition;
                    this.currentPosition = currentPosition;
                    // false jumps straight to the page without a scroll animation.
                    pager.setCurrentItem(currentPosition, false);
                    pendingGuid = null;
                }

                // Called with -1 when the guid was not found; the remaining count is then count +
                // 1, so with 4 stories loaded a load still starts, while with 10 none does.
                loadMoreIfNeeded(currentPosition);
            } else {
                // Each URL is both the page key and the link, and section stays null, so no
                // further stories are ever loaded in this mode.
                String[] urls = intent.getStringArrayExtra("arg_story_urls");
                int initialPosition = intent.getIntExtra("arg_init_index", 0);
                previousPosition = initialPosition;
                currentPosition = initialPosition;

                pagerAdapter = new StoryPagerAdapter(section, getSupportFragmentManager());
                // Here the adapter is attached before it has data; setUrls calls
                // notifyDataSetChanged, so the pager sees the new count before setCurrentItem
                // runs.
                pager.setAdapter(pagerAdapter);
                pagerAdapter.setUrls(urls);
                pager.setCurrentItem(initialPosition, false);
            }

            // URL mode has no section and so always shows the banner.
            setBannerVisible(section == null || section.shouldShowAds());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                    // The ad target is reset and the banner reloaded on every page selection, so
                    // each swipe brings a new banner request.
                    Advertising.AdTarget adTarget = section != null ? section.getFirstAdTarget() : null;
                    setAdTarget(adTarget);
                    loadBanner();

                    // URL-mode pages are reported under the fixed name notification, and their
                    // article name is the URL itself, because guid and URL coincide there.
                    String sectionName = section != null ? section.title : "notification";
                    String articleName = pagerAdapter.getGuid(position);
                    currentPosition = position;

                    Advertising advertising = AppConfigManager.getInstance().getConfig().advertising;
                    // A swipe counts toward the interstitial only when the page really changed and
                    // the config offers an interstitial; adManager comes from BaseActivity and may
                    // be null.
                    if (adManager != null && advertising.hasInterstitialAd() && currentPosition != previousPosition) {
                        adManager.trackInteraction(StoryActivity.this, AdManager.SWIPE);
                    }

                    AnalyticsTracker.trackSelectStoryDefault("story", "internal_native", sectionName, articleName, "swipe");
                    previousPosition = position;

                    // Each selection checks whether the reader is within five stories of the end.
                    loadMoreIfNeeded(position);
                }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bound on every start and unbound on every stop, matching the time the activity is
        // visible.
        customTabsManager.bindCustomTabService(this);

        AnalyticsTracker.trackScreenAppear("story");
    }

    @Override
    protected void onStop() {
        super.onStop();

        customTabsManager.unbindCustomTabService(this);

        AnalyticsTracker.trackScreenDisappear("story");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling keeps showStories from touching a destroyed activity, since AsyncTask skips
        // onPostExecute for a cancelled task.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // actionBarHidden comes from BaseActivity; in portrait with the bar hidden, Back takes the
        // current story out of fullscreen instead of closing the activity.
        if (actionBarHidden && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For a page the pager already holds, FragmentStatePagerAdapter.instantiateItem
            // returns that existing fragment rather than building a new one.
            StoryDetailFragment fragment = (StoryDetailFragment)pagerAdapter.instantiateItem(pager, currentPosition);
            fragment.exitFullscreenMode();
        } else {
            super.onBackPressed();
        }
    }

    // Loads the next page of stories when the user gets close to the end of the pager.
    private void loadMoreIfNeeded(int position) {
        // Never loads in URL mode, where section is null, or while a load is already running.
        if (section != null && !loading) {
            final int remainingStories = pagerAdapter.getCount() - position;
            // With 20 stories loaded, selecting index 15 leaves 5 and starts a load with page 21,
            // while index 14 leaves 6 and does nothing.
            if (remainingStories <= 5) {
                // The value passed on is the loaded story count plus one, not the number of
                // batches loaded so far.
                int nextPage = pagerAdapter.getCount() + 1;
                // Kept in a field so onDestroy can cancel it.
                loadTask = new StoryLoadTask(section, nextPage);
                loadTask.execute();
            }
        }
    }

    @Override
    public void openLink(String url) {

        // The toolbar takes the app's primary color and the page title is shown; the tab slides in
        // from the right and slides back out to the right on exit.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabsManager.getSession())
                .setToolbarColor(ColorUtils.getPrimaryColor())
                .setShowTitle(true)
                .setStartAnimations(this, R.anim.frn_slide_in_right, R.anim.frn_slide_out_left)
                .setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .build();

        CustomTabsManager.openCustomTab(StoryActivity.this, customTabsIntent, Uri.parse(url), new CustomTabsManager.FallbackLauncher() {
            @Override
            public void launch(Activity context, Uri uri) {
                // Used when the custom tab cannot be opened. Ads in the web view follow the
                // section's ads flag; URL mode has no section and shows them.
                StoryActivity.this.startActivity(WebActivity.newIntent(context, "", uri.toString(), section != null && ! section.shouldShowAds()));
            }
        });
    }

    /**
     * Keeps page order in guids and the link for each guid in linkByGuid; getItem reads both by
     * position.
     */
    private static class StoryPagerAdapter extends FragmentStatePagerAdapter {

        private final Section section;
        private final List<String> guids = new ArrayList<>();
        private final Map<String, String> linkByGuid = new LinkedHashMap<>();

        public StoryPagerAdapter(Section section, FragmentManager fm) {
            super(fm);
            this.section = section;
        }

        /**
         * A URL serves as its own guid, so getGuid reports URLs in this mode; a repeated URL is
         * added to guids twice but counted once by getCount.
         */
        public void setUrls(String[] urls) {
            linkByGuid.clear();
            guids.clear();
            for (String url : urls) {
                guids.add(url);
                linkByGuid.put(url, url);
            }
            notifyDataSetChanged();
        }

        public void setStories(Map<String, String> storyGuidToLink) {
            guids.clear();
            linkByGuid.clear();
            appendStories(storyGuidToLink);
        }

        public void appendStories(Map<String, String> storyGuidToLink) {
            // A guid already listed keeps its page; only its link is replaced.
            for (String guid : storyGuidToLink.keySet()) {
                if (!linkByGuid.containsKey(guid)) {
                    guids.add(guid);
                }
            }
            // putAll comes after the loop because the loop must see which guids are new before
            // they enter the map.
            linkByGuid.putAll(storyGuidToLink);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counted from the map, so a repeated guid adds no page.
            return linkByGuid.size();
        }

        @Override
        public Fragment getItem(int position) {
            String guid = guids.get(position);
            String url = linkByGuid.get(guid);
            // section is null in URL mode.
            return StoryDetailFragment.newInstance(url, section, guid);
        }

        @Override
        public int getItemPosition(Object object) {
            // Besides guid lookups from the activity, ViewPager calls this with page fragments
            // after notifyDataSetChanged; a fragment is never in the String list, so the result is
            // -1, PagerAdapter.POSITION_UNCHANGED, and existing pages stay in place as new ones
            // are appended.
            return guids.indexOf(object);
        }

        public String getGuid(int position) {
            return guids.get(position);
        }
    }

    /**
     * Non-static so its callbacks can set loading, pendingGuid and the positions on the activity;
     * the fetch runs off the main thread and the result is applied on it.
     */
    private class StoryLoadTask extends AsyncTask<Void, Void, List<NewsItem>> {
        protected final Section section;
        protected final int page;

        public StoryLoadTask(Section section, int page) {
            this.section = section;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute(), so the flag is already set before
            // loadMoreIfNeeded can run again.
            loading = true;
        }

        @Override
        protected List<NewsItem> doInBackground(Void... params) {
            return loadStories(params);
        }

        @Override
        protected void onPostExecute(List<NewsItem> stories) {
            showStories(stories);
        }

        protected List<NewsItem> loadStories(Void... params) {
            // Reads the section's first feed, asking for perLoadCount stories for the given page
            // value.
            return ContentLoader.loadStoriesPage(section.getFirstFeed().feedUrl, section.perLoadCount, page);
        }

        protected void showStories(List<NewsItem> stories) {
            // Cleared even when stories is null, so a failed load is tried again on the next page
            // selection.
            loading = false;
            if (stories != null) {
                final int segmentSize = stories.size();
                Map<String, String> storyGuidToLink = new LinkedHashMap<>(segmentSize);
                for (int i = 0; i < segmentSize; i++) {
                    NewsItem story = stories.get(i);
                    // Keyed by guid text; a story whose guid is already shown only updates that
                    // page's link.
                    storyGuidToLink.put(story.getGuid().getText(), story.getLink());
                }
                pagerAdapter.appendStories(storyGuidToLink);
                // The wanted story may arrive in a later batch; once it is present the pager jumps
                // to it and the pending guid is dropped, otherwise the next load tries again.
                if (pendingGuid != null) {
                    int currentPosition = pagerAdapter.getItemPosition(pendingGuid);
                    if (currentPosition >= 0) {
                        previousPosition = currentPosition;
                        StoryActivity.this.currentPosition = currentPosition;
                        pager.setCurrentItem(currentPosition, false);
                        pendingGuid = null;
                    }
                }
            }
        }
    }
}
