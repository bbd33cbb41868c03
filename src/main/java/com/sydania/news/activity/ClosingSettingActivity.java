/*
 * Shows a list of organizations from a fragment declared in the layout and filters it as the user
 * types in the toolbar search view. The fragment is found in onCreate, and the query listener uses
 * it later, relying on onCreate running before the options menu is built.
 */
package com.sydania.news.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.sydania.news.R;
import com.sydania.news.fragment.OrganizationListFragment;

public final class ClosingSettingActivity extends BaseActivity {

    private SearchView searchView;
    private OrganizationListFragment organizationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_closing_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar();

        FragmentManager fragManager = getSupportFragmentManager();
        // The fragment comes from the layout by id, so it exists once setContentView has run.
        organizationList = (OrganizationListFragment) fragManager.findFragmentById(R.id.frn_fragment_closing_settings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu
        getMenuInflater().inflate(R.menu.frn_activity_closing_settings, menu);

        MenuItem searchItem = menu.findItem(R.id.frn_menu_search);
        // The search view is the action view of the search menu item and is kept so the listener
        // can check its state.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.frn_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes arriving while the view is collapsed are ignored, so the list is
                // not filtered then.
                if (!searchView.isIconified()) {
                    organizationList.filterOrganizations(newText);
                }
                return false;
            }
        });

        // Returning true makes the menu appear.
        return true;
    }

}
