/*
 * Hosts a LinkFragment for one link. createIntent stores the link under ARG_LINK, and onCreate
 * reads it back and passes it to the fragment as "link", with isDefault set to true and a null
 * type.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.fragment.LinkFragment;
import com.sydania.news.R;

public final class LinkActivity extends BaseActivity {
    private static final String ARG_LINK = "arg_link";

    /**
     * Callers should build the intent here so the extra is stored under the key that onCreate
     * reads.
     */
    public static Intent createIntent(Context context, String link) {
        return new Intent(context, LinkActivity.class)
                .putExtra(ARG_LINK, link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_link);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        final ImageView logo = (ImageView) findViewById(R.id.frn_image_logo);

        setSupportActionBar(toolbar);
        setClientLogo(logo);

        configureActionBar();
        final Intent intent = getIntent();
        final Bundle arguments = new Bundle();
        final LinkFragment fragment = new LinkFragment();
        // The link is null if the activity was started without that extra, and it is passed to the
        // fragment unchanged.
        final String link = intent.getStringExtra(ARG_LINK);

        arguments.putBoolean("isDefault", true);
        arguments.putString("link", link);
        arguments.putString("type", null);
        fragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frn_layout_container, fragment)
                .commit();
    }
}
