/*
 * Shows one web page in a WebPageFragment under a toolbar titled from the intent. newIntent packs
 * the title, URL and ad-suppression flag under "arg_" keys. onCreate unpacks them, applies ad
 * suppression before the layout is set, and hands the URL to the fragment under "link".
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.sydania.news.R;
import com.sydania.news.fragment.WebPageFragment;

public final class WebActivity extends BaseActivity {


    /**
     * Builds the intent shape that onCreate reads. There a missing ad flag defaults to false, and
     * the title or link can be null.
     */
    public static Intent newIntent(Context context, String linkTitle, String linkUrl, boolean isAdSuppressed) {
        return new Intent(context, WebActivity.class)
                .putExtra("arg_title", linkTitle)
                .putExtra("arg_link", linkUrl)
                .putExtra("arg_ad_suppressed", isAdSuppressed);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setAdsSuppressed(intent.getBooleanExtra("arg_ad_suppressed", false));

        setContentView(R.layout.frn_activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);

        configureActionBar();
        setActionBarTitle(intent.getStringExtra("arg_title"));

        String linkUrl = intent.getStringExtra("arg_link");

        Bundle fragmentBundle = new Bundle();
        WebPageFragment webpageFragment = new WebPageFragment();

        fragmentBundle.putString("link", linkUrl);
        webpageFragment.setArguments(fragmentBundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frn_layout_container, webpageFragment)
                .commit();
    }
}
