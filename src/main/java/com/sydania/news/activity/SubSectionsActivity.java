/*
 * Shows the subsections of one parent section as tabbed, swipeable pages, each page a
 * StoryListFragment for one subsection. onCreate opens on the subsection whose title matches the
 * selected one. From then on, PageSelectionListener reports each page change to analytics, counts
 * swipes toward interstitials and reapplies the banner settings. Ads, title and banner follow the
 * parent section, not the page shown. Tapping a section inside a list opens a further
 * SubSectionsActivity for the current page's section when that section has subsections.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.ads.AdManager;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.weather.WeatherManager;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;
import com.sydania.news.R;

import java.util.List;

public class SubSectionsActivity extends BaseActivity {
    private TabLayout tabLayout;
    private FixedViewPager pager;
    private SectionPagerAdapter sectionAdapter;
    private ImageView weatherIcon;
    private CustomTextView weatherTemperature;

    /**
     * Marks that the user has not selected a page yet, so the first selection is not counted as a
     * swipe.
     */
    private final static int noPosition = -1;
    private int previousPosition = noPosition;
    private Section parentSection;
    private AppConfig config;

    public static Intent createIntent(Context context, Section parentSection, Section selectedSection) {
        return new Intent(context, SubSectionsActivity.class)
                .putExtra("arg_section", selectedSection)
                .putExtra("arg_parent_section", parentSection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section selectedSection = getIntent().getParcelableExtra("arg_section");
        parentSection = getIntent().getParcelableExtra("arg_parent_section");

        // The intent must carry the parent section; its subsections list feeds the pager.
        List<Section> subSections = parentSection.subsections;


        setAdsSuppressed(! parentSection.shouldShowAds());
        setAdTarget(parentSection.getFirstAdTarget());

        setContentView(R.layout.frn_activity_sub_sections);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar();
        weatherIcon = toolbar.findViewById(R.id.frn_weather_icon);
        weatherTemperature = toolbar.findViewById(R.id.frn_weather_temperature);
        CustomTextView textTitle = toolbar.findViewById(R.id.frn_text_title);
        textTitle.setText(parentSection.title);

        // Titles are compared case-insensitively; with subsections News and Sports and a selected
        // title of sports, the pager opens at 1, and with no match it opens at 0.
        int initiallySelectedPosition = 0;
        int count = subSections.size();
        for (int i = 0; i < count; i++) {
            Section section = subSections.get(i);
            if (section.title.equalsIgnoreCase(selectedSection.title)) {
                initiallySelectedPosition = i;
                break;
            }
        }

        sectionAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        sectionAdapter.setSections(subSections);

        pager = (FixedViewPager) findViewById(R.id.frn_container);
        pager.setAdapter(sectionAdapter);
        // Set before the listener is added below, so the opening page fires no onPageSelected and
        // is not counted as an interaction.
        pager.setCurrentItem(initiallySelectedPosition);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.frn_category_divider_width));
        pager.setPageMarginDrawable(R.color.frn_category_divider);
        pager.addOnPageChangeListener(new PageSelectionListener());

        tabLayout = (TabLayout) findViewById(R.id.frn_tabs);
        // setupWithViewPager builds one tab per page from getPageTitle, so the tabs mirror the
        // adapter.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        config = AppConfigManager.getInstance().getConfig();
        // Without brand customization the tabs show; with it, showCategoryPager decides both tab
        // visibility and whether the pager can be swiped.
        boolean showTabs = config.brandCustomization == null || config.brandCustomization.showCategoryPager;
        tabLayout.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        pager.setPagingEnabled(showTabs);

        // Runs last because it styles views found above and reads config.
        applyTheme(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        WeatherManager.getInstance().showWeather(this, weatherIcon, weatherTemperature);

        // The page shown, which is the initially selected one until the user selects another.
        int currentIndex = pager.getCurrentItem();
        Section viewedSection = sectionAdapter.getSection(currentIndex);
        // Reported on each resume as well as on each page selection.
        AnalyticsTracker.trackScreenAppearDetail("category", viewedSection.title);
    }

    @Override
    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    private void applyTheme(Toolbar toolbar) {
        BrandCustomization brand = config.brandCustomization;
        if (brand != null) {
            // Selected tabs use the foreground color as is, and unselected ones use the same color
            // with alpha scaled by 0.7; the weather text and the navigation icon also take the
            // foreground color, the icon through a MULTIPLY tint.
            int tabColor = brand.primaryForegroundColorValue;
            int backgroundColor = brand.primaryBackgroundColorValue;
            weatherTemperature.setTextColor(tabColor);
            tabLayout.setTabTextColors(ColorUtils.scaleAlpha(tabColor, 0.7f), tabColor);
            tabLayout.setBackgroundColor(backgroundColor);

            Drawable navigationIcon = toolbar.getNavigationIcon();
            navigationIcon.setColorFilter(tabColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    private class PageSelectionListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            Section viewedSection = sectionAdapter.getSection(position);
            AnalyticsTracker.trackScreenAppearDetail("category", viewedSection.title);

            Advertising advertising = AppConfigManager.getInstance().getConfig().advertising;
            // The noPosition test skips the first user selection: opening on page 2 and swiping to
            // 3 finds previousPosition at -1, so only the next swipe, 3 to 4, is counted.
            if (adManager != null && advertising.hasInterstitialAd()&& previousPosition != position && previousPosition != noPosition) {
                adManager.trackInteraction(SubSectionsActivity.this, AdManager.SWIPE);
            }

            previousPosition = position;
            // The tab text lookup and the banner update both run only for positions that already
            // have a tab.
            if (position < tabLayout.getTabCount()) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null && tab.getText() != null) {
                    CharSequence subSectionName = tab.getText();
                    AnalyticsTracker.trackViewCategory(parentSection.title, subSectionName.toString());
                }
                // Always passes the parent section, so every page shares the same ad target and
                // banner visibility.
                applySection(parentSection);
            }
        }
    }

    private void applySection(Section parentSection) {
        // When ads are off the banner is hidden and nothing loads; otherwise it is shown,
        // retargeted and reloaded on each page selection.
        if (!parentSection.shouldShowAds()) {
            setBannerVisible(false);
        } else {
            setBannerVisible(true);
            setAdTarget(parentSection.getFirstAdTarget());
            loadBanner();
        }

    }

    public class SectionPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the list passed to setSections by reference; null until then.
         */
        private List<Section> sections = null;

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setSections(List<Section> sections) {
            this.sections = sections;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Section section = getSection(position);
            Fragment fragment;
            // A null section, which occurs only before a list is set, yields an empty placeholder
            // fragment.
            if (section == null) {
                fragment = new Fragment();
            } else {
                StoryListFragment delegate = StoryListFragment.newInstance(section);
                delegate.setOnSectionClickListener(new StoryListFragment.OnSectionClickListener() {
                    @Override
                    public void onSectionSelected(Section subSection) {
                        AnalyticsTracker.trackSelectCategory("category_bar", subSection.title, "tap");
                        // Uses the pager's current page rather than the tapped subsection; a new
                        // activity opens only when that page's section has subsections, with the
                        // tapped one as the selection.
                        Section section = sectionAdapter.getSection(pager.getCurrentItem());
                        if (section.subsections != null && section.subsections.size() > 0) {
                            Intent intent = SubSectionsActivity.createIntent(SubSectionsActivity.this, section, subSection);
                            startActivity(intent);
                        }

                    }
                });
                fragment = delegate;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            int size = sections == null ? 0 : sections.size();
            // Never below 1, so with no list the pager still shows one blank page.
            size = Math.max(size, 1);
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // The pager passes fragments here, which a Section list never contains, so indexOf
            // gives -1, PagerAdapter.POSITION_UNCHANGED; with no list the answer is POSITION_NONE,
            // so the pages are rebuilt.
            return sections == null ? POSITION_NONE : sections.indexOf(object);
        }

        public Section getSection(int position) {
            return sections == null ? null : sections.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Section section = sections == null ? null : sections.get(position);
            // Empty title when there is no list.
            return section == null ? "" : section.title;
        }
    }


}
