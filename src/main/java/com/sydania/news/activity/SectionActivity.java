/*
 * Shows the stories of one section passed in the launching intent, with the section title and the
 * current weather in the toolbar. The story list fragment is built from the section's subsections
 * when it has any, otherwise from the section itself. Tapping a subsection opens a screen for the
 * parent section and that subsection. The section also decides whether ads are shown and which ad
 * target they use.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Section;
import com.sydania.news.weather.WeatherManager;
import com.sydania.news.widget.CustomTextView;

/**
 * An activity that contains a list of section stories
 */
public final class SectionActivity extends BaseActivity {
    /**
     * These toolbar weather views are found once in onCreate and filled again on every onResume.
     */
    private ImageView weatherIcon;
    private CustomTextView weatherTemperature;

    /**
     * Creates an intent that will start a {@link SectionActivity section activity}.
     *
     * @param context the current context
     * @param section the section to display
     * @return a new intent
     */
    public static Intent newIntent(Context context, Section section) {
        return new Intent(context, SectionActivity.class)
                .putExtra("section", section);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "section" key must match newIntent. The value is final so the click listener below
        // can capture it.
        final Section section = getIntent().getParcelableExtra("section");
        setAdsSuppressed(!section.shouldShowAds());
        setAdTarget(section.getFirstAdTarget());

        setContentView(R.layout.frn_activity_section);
        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar();

        weatherIcon = (ImageView) toolbar.findViewById(R.id.frn_weather_icon);
        weatherTemperature = (CustomTextView) toolbar.findViewById(R.id.frn_weather_temperature);

        CustomTextView titleView = (CustomTextView) toolbar.findViewById(R.id.frn_text_title);
        titleView.setText(section.title);

        // On recreation the FragmentManager restores the list, so it is found instead of being
        // added twice.
        FragmentManager fragmentManager = getSupportFragmentManager();
        StoryListFragment fragment = (StoryListFragment) fragmentManager.findFragmentById(R.id.frn_layout_container);
        if (fragment == null) {
            // A section with at least one subsection gets a list built from its subsections. With
            // none, the list is built from the section itself.
            if (section.subsections.size() > 0) {
                fragment = StoryListFragment
                        .newInstance(section.subsections);
            } else {
                fragment = StoryListFragment
                        .newInstance(section);
            }

            // commitAllowingStateLoss commits the add even if the activity state was already
            // saved, instead of throwing.
            fragmentManager
                    .beginTransaction()
                    .add(R.id.frn_layout_container, fragment)
                    .commitAllowingStateLoss();
        }

        // The listener is set outside the null check because a fragment restored by the
        // FragmentManager is a new instance without it.
        fragment.setOnSectionClickListener(new StoryListFragment.OnSectionClickListener() {
            @Override
            public void onSectionSelected(Section subSection) {
                Intent intent = SubSectionsActivity.createIntent(SectionActivity.this, section, subSection);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so coming back from a subsection screen refreshes the
        // weather.
        WeatherManager.getInstance().showWeather(this, weatherIcon, weatherTemperature);
    }

    @Override
    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
    }
}
