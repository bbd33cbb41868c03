/*
 * onCreate splits the configured sections into pager pages and menu entries, then builds the
 * toolbar, pager and tabs from them. Later callbacks look these lists up by position or index, so
 * neither list may change after onCreate. Banner ads follow the selected page through
 * PageSelectionListener. The options menu shows items according to config flags and the unread
 * count, which a local broadcast or onResume supplies. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.sydania.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.ads.AdManager;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.HomeFragment;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Section;
import com.sydania.news.push.PushManager;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.weather.WeatherManager;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. It pages through the sections marked includeInPager, a homepage section as its
 * home page and any other as its story list, shows the weather in its toolbar, and reaches the
 * other screens through its options menu. A push intent that reaches it opens its story.
 */
public class FranklyNewsActivity extends BaseActivity {
    /**
     * Menu group of the section entries; an entry's item id is its index in menuSections.
     */
    private static final int SECTION_GROUP = 1;

    /**
     * Read once in onCreate and used by the menu callbacks, so this screen does not see later
     * config changes.
     */
    private AppConfig config;
    private ImageView weatherIcon;
    private CustomTextView weatherTemperature;
    /**
     * Indexed by ViewPager position, so its order is the tab order.
     */
    private final List<Section> pagerSections = new ArrayList<>();
    /**
     * A section can be in both lists, once as a page and once as a menu entry.
     */
    private final List<Section> menuSections = new ArrayList<>();
    /**
     * The page selected last; onPageSelected compares against it to tell a real page change from a
     * reselect.
     */
    private int previousPosition = 0;
    /**
     * The latest inbox unread count, shown in the inbox item's title; both the receiver and
     * onResume write it.
     */
    private int unreadCount;

    /**
     * PushManager broadcasts the inbox's unread count under this action.
     */
    private final BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0 unread, which gives the plain inbox title.
            unreadCount = intent.getIntExtra("unread_count", 0);
            // Invalidating the menu makes onPrepareOptionsMenu run again with the new count.
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the loops and before setContentView, because the section lists and
        // the ad settings depend on it.
        config = AppConfigManager.getInstance().getConfig();

        for (Section section : config.sections) {
            if (section.includeInPager) {
                pagerSections.add(section);
            }
            if (section.isStandard()) {
                menuSections.add(section);
            }
        }

        // The banner of the first page is set up with the layout.
        if (pagerSections.size() > 0) {
            // ViewPager does not call onPageSelected for the initial page, so the first section's
            // ad choice has to be set here.
            setAdsSuppressed(!pagerSections.get(0).shouldShowAds());
            setAdTarget(pagerSections.get(0).getFirstAdTarget());
        }

        setContentView(R.layout.frn_activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        ImageView logo = (ImageView) findViewById(R.id.frn_image_logo);
        setSupportActionBar(toolbar);
        setClientLogo(logo);

        // These views are looked up inside the toolbar; onResume fills them with the current
        // weather.
        weatherIcon = (ImageView) toolbar.findViewById(R.id.frn_weather_icon);
        weatherTemperature = (CustomTextView) toolbar.findViewById(R.id.frn_weather_temperature);

        FixedViewPager pager = (FixedViewPager) findViewById(R.id.frn_container);
        // The adapter builds pages from pagerSections only when they are needed.
        pager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new PageSelectionListener());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.frn_tabs);
        // The tabs take their titles from the adapter's getPageTitle, so each tab shows its
        // section's title.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        // Without the category pager only the first page, the home page, is reachable.
        BrandCustomization brand = config.brandCustomization;
        // With no brand customization, the defaults apply: the tabs are shown and swiping is on.
        boolean showTabs = brand == null || brand.showCategoryPager;
        tabLayout.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        pager.setPagingEnabled(showTabs);
        if (brand != null) {
            // The brand's foreground colour goes to the temperature text and to the selected tab;
            // unselected tabs get it passed through ColorUtils.scaleAlpha with 0.7.
            int tabColor = brand.primaryForegroundColorValue;
            weatherTemperature.setTextColor(tabColor);
            tabLayout.setTabTextColors(ColorUtils.scaleAlpha(tabColor, 0.7f), tabColor);
            tabLayout.setBackgroundColor(brand.primaryBackgroundColorValue);
        }

        // A local broadcast stays inside the app's process; this registration is undone in
        // onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(unreadCountReceiver, new IntentFilter("push.UPDATE_UNREAD_COUNT"));

        // A recreated screen has already opened the story of its push.
        if (savedInstanceState == null) {
            openPushStory(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new push intent, not the one the screen
        // was launched with.
        setIntent(intent);
        openPushStory(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen shows the current weather.
        WeatherManager.getInstance().showWeather(this, weatherIcon, weatherTemperature);

        // When push is enabled, the count is also read here directly, so the title is correct on
        // each resume even if no broadcast has arrived.
        if (isUrbanAirshipEnabled()) {
            unreadCount = PushManager.getInstance(this).getUnreadCount();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it, the broadcast manager would keep a
        // reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver);
    }

    @Override
    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIALS_SWIPE_ONLY;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frn_activity_main, menu);

        SubMenu sectionsMenu = menu.findItem(R.id.frn_menu_sections).getSubMenu();
        // Item ids run from 0 to n-1 in menuSections order, and the order argument keeps them in
        // that order on screen; for example, the third standard section gets id 2.
        for (int i = 0, n = menuSections.size(); i < n; i++) {
            sectionsMenu.add(SECTION_GROUP, i, i, menuSections.get(i).title);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An item is hidden rather than removed when its feature is off, so its id still matches
        // in onOptionsItemSelected.
        menu.findItem(R.id.frn_menu_sections).setVisible(menuSections.size() > 0);
        menu.findItem(R.id.frn_menu_search).setVisible(config.hasSearch());
        menu.findItem(R.id.frn_menu_weather).setVisible(config.hasWeatherConditions());
        menu.findItem(R.id.frn_menu_radar).setVisible(config.isRadarEnabled());
        menu.findItem(R.id.frn_menu_traffic).setVisible(config.hasTrafficMap());
        menu.findItem(R.id.frn_menu_closings).setVisible(config.getFirstClosingSection() != null);

        MenuItem inboxItem = menu.findItem(R.id.frn_menu_inbox);
        inboxItem.setVisible(isUrbanAirshipEnabled());
        // For example, 3 unread gives the frn_menu_inbox_unread string formatted with 3, and 0
        // gives the plain title.
        inboxItem.setTitle(unreadCount > 0
                ? getString(R.string.frn_menu_inbox_unread, unreadCount)
                : getString(R.string.frn_menu_inbox));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Section entries are checked first by their group, because their ids are small list
        // indexes, not resource ids.
        if (item.getGroupId() == SECTION_GROUP) {
            // The id is a valid index because the submenu was built from this same list.
            openSection(menuSections.get(item.getItemId()));
            return true;
        }

        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.frn_menu_search) {
            intent = new Intent(this, SearchArticleActivity.class);
        } else if (id == R.id.frn_menu_inbox) {
            intent = new Intent(this, InboxActivity.class);
        } else if (id == R.id.frn_menu_weather) {
            intent = new Intent(this, WeatherActivity.class);
        } else if (id == R.id.frn_menu_radar) {
            // Radar opens with the radar block's map config and the config's selected location.
            intent = RadarMapActivity.newIntent(this, config.weather.getRadarBlock().mapConfig, config.getSelectedLocation());
        } else if (id == R.id.frn_menu_traffic) {
            intent = new Intent(this, TrafficMapActivity.class);
        } else if (id == R.id.frn_menu_closings) {
            // This is the same first closing section that onPrepareOptionsMenu checked for null,
            // so it exists whenever the item is shown.
            intent = ClosingActivity.createIntent(this, config.getFirstClosingSection());
        } else if (id == R.id.frn_menu_settings) {
            intent = new Intent(this, SettingsActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            return true;
        }
        // Items not handled above, such as the sections parent opening its submenu, go to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A section opens where its targetDisplay says: the in-app browser, the outside browser, or
     * its story list.
     */
    private void openSection(Section section) {
        // Both browser targets need a feed url; a section without one falls back to its story list
        // even if it asks for a browser.
        if (section.opensInternalBrowser() && section.hasFeedUrl()) {
            // The in-app browser takes the section's title and opens its first feed's url.
            startActivity(WebActivity.newIntent(this, section.title, section.getFirstFeed().feedUrl, !section.shouldShowAds()));
        } else if (section.opensExternalBrowser() && section.hasFeedUrl()) {
            startActivity(LinkActivity.createIntent(this, section.getFirstFeed().feedUrl));
        } else {
            startActivity(SectionActivity.newIntent(this, section));
        }
    }

    private void openPushStory(Intent intent) {
        // A null url means the intent carries no story, so nothing opens.
        String url = PushManager.getUrlFromIntent(intent);
        if (url != null) {
            startActivity(StoryActivity.createIntentForUrl(this, url));
        }
    }

    /**
     * An inner class, so it can use previousPosition, pagerSections and the activity's ad methods.
     */
    private class PageSelectionListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Only a real change of page counts as a swipe; nothing is tracked when adManager is
            // null.
            if (adManager != null && position != previousPosition) {
                adManager.trackInteraction(FranklyNewsActivity.this, AdManager.SWIPE);
            }
            // Updated even without an ad manager, so the next comparison uses the page that was
            // really selected before.
            previousPosition = position;

            // Each page brings its own section's banner.
            Section section = pagerSections.get(position);
            // Hiding the banner leaves the old ad target in place until a page with ads is
            // selected.
            if (!section.shouldShowAds()) {
                setBannerVisible(false);
            } else {
                setBannerVisible(true);
                // The target is set before loadBanner, so the new banner uses this section's
                // target.
                setAdTarget(section.getFirstAdTarget());
                loadBanner();
            }
        }
    }

    /**
     * A homepage section is shown as the home page of its subsections' rows; any other section as
     * its story list.
     */
    private class SectionPagerAdapter extends FragmentStatePagerAdapter {

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The section is final so the click listener below can use it.
            final Section section = pagerSections.get(position);
            if (section.isHomepage()) {
                // Homepage pages get no section-click listener; only story-list pages open
                // SubSectionsActivity.
                return HomeFragment.newInstance(new ArrayList<>(section.subsections));
            }

            StoryListFragment fragment = StoryListFragment.newInstance(section);
            fragment.setOnSectionClickListener(new StoryListFragment.OnSectionClickListener() {
                @Override
                public void onSectionSelected(Section subSection) {
                    // Opens the page's own section together with the subsection that was tapped.
                    startActivity(SubSectionsActivity.createIntent(FranklyNewsActivity.this, section, subSection));
                }
            });
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed once onCreate has filled pagerSections, and notifyDataSetChanged
            // is not called.
            return pagerSections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The TabLayout uses this as each tab's text.
            return pagerSections.get(position).title;
        }
    }
}
