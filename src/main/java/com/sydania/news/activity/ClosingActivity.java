/*
 * Shows a section's closing screen: it sets its layout, brands the toolbar through BaseActivity,
 * puts the section title from the intent into the toolbar, and refreshes the weather icon and
 * temperature each time the activity resumes.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.model.config.Section;
import com.sydania.news.weather.WeatherManager;
import com.sydania.news.widget.CustomTextView;

public class ClosingActivity extends BaseActivity {

    // widgets
    private CustomTextView temperatureView;
    private ImageView weatherIcon;

    public static Intent createIntent(Context context, Section section) {
        // The section is stored under "section", the key onCreate reads back.
        return new Intent(context, ClosingActivity.class).putExtra("section", section);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_closing);

        Section section = getIntent().getParcelableExtra("section");

        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar();

        // The weather views and title are looked up inside the toolbar, not the whole layout.
        weatherIcon = (ImageView) toolbar.findViewById(R.id.frn_weather_icon);
        temperatureView = (CustomTextView) toolbar.findViewById(R.id.frn_weather_temperature);

        CustomTextView closingText = (CustomTextView) toolbar.findViewById(R.id.frn_text_title);
        closingText.setText(section.title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Weather is refreshed on every resume, not only at creation.
        WeatherManager.getInstance().showWeather(this, weatherIcon, temperatureView);
    }

}
