/*
 * Shows the organizations fetched from the closing service as a checkable, searchable list with a
 * header row and a fast-scroll letter index, and keeps the user's choices in prefs and push tags.
 * When the activity is created, the saved ids are read into two lists: originallySelectedIds stays
 * fixed, while selectedIds follows each checkbox. The network response fills
 * filteredOrganizations, a list the adapter shares by reference, so filterOrganizations only
 * rebuilds it in place and notifies. On stop the selection is written back as a comma-joined
 * string. When closing pushes are enabled, it is also sent to ClosingPushSubscriber on a
 * background thread, and on success the provider's tags are changed by the difference between the
 * two lists.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.api.AffiliateHosts;
import com.sydania.news.api.client.RetrofitClient;
import com.sydania.news.api.response.OrganizationsResponse;
import com.sydania.news.api.service.ClosingService;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.push.ClosingPushSubscriber;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class OrganizationListFragment extends Fragment {

    private static final String TAG = OrganizationListFragment.class.getSimpleName();

    private FastScrollRecyclerView recyclerView;
    private CustomTextView emptyText;
    private ProgressBar progressBar;

    /**
     * Holds the full server response. filterOrganizations reads its list as the unfiltered source,
     * so it is kept apart from the shown list.
     */
    private OrganizationsResponse organizations;
    /**
     * The list the adapter displays. Position 0 holds null as the header placeholder whenever any
     * organization is present, so real rows start at position 1.
     */
    private List<OrganizationsResponse.Organization> filteredOrganizations;

    private RecyclerView.Adapter adapter;
    /**
     * Holds the ids as they were in prefs when the screen opened. Only updatePushSubscriptions
     * reads it, to work out what changed.
     */
    private final List<String> originallySelectedIds = new ArrayList<>();
    /**
     * Holds the live selection. It is edited by each checkbox change and read when rows bind and
     * when the selection is saved.
     */
    private final List<String> selectedIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frn_fragment_closing_settings, container, false);
        recyclerView = (FastScrollRecyclerView) v.findViewById(R.id.frn_recycler_view_fast_scroll_organizations);
        emptyText = (CustomTextView) v.findViewById(R.id.frn_text_empty);
        progressBar = (ProgressBar)v.findViewById(R.id.frn_progress_bar_loading);

        // Set Background Color
        FrameLayout rootLayout = (FrameLayout) v.findViewById(R.id.frn_layout_root);
        ColorUtils.setBackgroundColorOrPrimary(rootLayout, AppConfigManager.getInstance().getConfig().getFirstClosingSectionColor());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The saved ids are loaded before the request starts, so rows bound from the response
        // already show their checked state.
        loadSelectedOrganizations();
        loadOrganizations();
        // Mark the closing settings as viewed for the on boarding page
        Prefs.putBoolean("closing_setting_viewed", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving in onStop writes the selection each time the screen leaves view, not only when it
        // is destroyed.
        saveSelections();
    }

    private void loadOrganizations() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ClosingService service = RetrofitClient.getRetrofit().create(ClosingService.class);
        // The request runs asynchronously, and its callbacks either build the list or show the
        // error text.
        service.getOrganizations(AffiliateHosts.buildAffiliateHost()).enqueue(new Callback<OrganizationsResponse>() {
            @Override
            public void onResponse(Response<OrganizationsResponse> response, Retrofit retrofit) {
                // The user has left the screen: there is no activity to build the list in.
                if (getActivity() == null) {
                    return;
                }
                organizations = response.body();
                // A null body goes to the error text instead of an empty list.
                if (organizations != null) {
                    // A fresh copy is taken so that later filtering can clear it without touching
                    // organizations.organizations.
                    filteredOrganizations = new ArrayList<>();
                    filteredOrganizations.addAll(organizations.organizations);
                    if (filteredOrganizations.size() > 0) {
                        // Add header
                        filteredOrganizations.add(0, null);
                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                    // The index is built from the list with the header already at 0, so its
                    // positions match adapter positions.
                    HashMap<String, Integer> sectionIndexer = buildSectionIndex(filteredOrganizations);
                    // The adapter keeps this same list object, which is why filterOrganizations
                    // changes it in place instead of replacing it.
                    adapter = new OrganizationAdapter(getActivity(), filteredOrganizations, sectionIndexer);
                    recyclerView.setAdapter(adapter);
                    FastScrollRecyclerView.FastScrollItemDecoration decoration =
                            new FastScrollRecyclerView.FastScrollItemDecoration(getActivity());
                    recyclerView.addItemDecoration(decoration);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // updateVisibility also calls notifyDataSetChanged, which needs the adapter
                    // set just above.
                    updateVisibility();

                    progressBar.setVisibility(View.GONE);
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "Error loading organizations", t);
                showLoadError();
            }
        });
    }

    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        emptyText.setText(R.string.frn_error_message_loading_organization_failed);
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Keeps each organization whose name, county or category contains the lowercased query; an
     * empty or null query restores the full list. For example, the query "fire" keeps an
     * organization whose category is "Fire Department" even when its name lacks the word.
     */
    public void filterOrganizations(final String query) {
        filteredOrganizations.clear();
        if (!TextUtils.isEmpty(query)) {
            for (OrganizationsResponse.Organization organization : organizations.organizations) {
                String orgName = organization.name.toLowerCase();
                // A missing county or category becomes an empty string, so contains fails for it
                // instead of reading a null.
                String orgCounty = !TextUtils.isEmpty(organization.county) ?
                        organization.county.toLowerCase() : "";
                String orgCategory = !TextUtils.isEmpty(organization.category) ?
                        organization.category.toLowerCase() : "";
                String lowerQuery = query.toLowerCase();
                if (orgName.contains(lowerQuery) ||
                        orgCounty.contains(lowerQuery) ||
                        orgCategory.contains(lowerQuery)) {
                    filteredOrganizations.add(organization);
                }
            }
            // Only a query with no match gets the search message; updateVisibility decides whether
            // the text appears at all.
            if (filteredOrganizations.isEmpty()) {
                emptyText.setText(R.string.frn_message_empty_search_result);
            } else {
                emptyText.setText(R.string.frn_message_empty_organization);
            }
        } else {
            filteredOrganizations.addAll(organizations.organizations);
        }

        // The header is added only when there are rows, so an empty result is a truly empty list
        // and updateVisibility shows the empty text.
        if (filteredOrganizations.size() > 0) {
            // Add header
            filteredOrganizations.add(0, null);
        }
        updateVisibility();
    }

    private void updateVisibility() {
        if (filteredOrganizations.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A missing or empty pref leaves both id lists empty. Otherwise both lists start with the same
     * ids. Both are cleared first, since they outlive a recreated view.
     */
    private void loadSelectedOrganizations() {
        selectedIds.clear();
        originallySelectedIds.clear();
        String selectedOrganizations = Prefs.getString("checked_organization", null);
        if (!TextUtils.isEmpty(selectedOrganizations)) {
            // For example, "12,40" becomes the ids "12" and "40" in both lists; they stay strings
            // and are matched against organizationId as such.
            List<String> ids = Arrays.asList(selectedOrganizations.split(","));
            selectedIds.addAll(ids);
            originallySelectedIds.addAll(ids);
        }
    }

    /**
     * Save changes, and subscribe to ids if closing push is enabled.
     */
    private void saveSelections() {
        // Save selections
        Prefs.putString("checked_organization", StringUtils
                .join(selectedIds, ','));

        // If closing push notification is enabled, subscribe to push ids
        if (Prefs.getBoolean("closing_push_notification_enabled", true)) {
            // The subscribe call runs on its own thread. The failure toast is posted back to the
            // main looper, since a Toast must be shown from a thread with a Looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClosingPushSubscriber.subscribe(selectedIds, new ClosingPushSubscriber.ClosingPushListener() {
                        @Override
                        public void onSuccess() {
                            // Tags change only after the server subscription succeeds. On failure,
                            // prefs already hold the new selection, but the tags stay as they
                            // were.
                            updatePushSubscriptions();
                        }

                        @Override
                        public void onFailure() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(App.getAppContext(), App.getAppContext().getResources()
                                     .getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Changes tags by difference only. With original ids a and b and selected ids b and c, tag a
     * is removed, c is added and b is left alone. Nothing happens without an active provider that
     * has push enabled.
     */
    private void updatePushSubscriptions() {
        PushProvider provider = PushManager.getInstance(App.getAppContext()).getActiveProvider();
        if (provider != null && provider.isPushEnabled()) {
            // Unsubscribe old ids
            for (String id : originallySelectedIds) {
                if (!selectedIds.contains(id)) {
                    provider.removeTag(id);
                }
            }

            // Subscribe new ids
            for (String id : selectedIds) {
                if (!originallySelectedIds.contains(id)) {
                    provider.addTag(id);
                }
            }
        }
    }

    /**
     * Maps each uppercased first letter to the first position where it appears, skipping the null
     * header. For example, the list [header, "Alpha", "Apex", "Beta"] gives A at 1 and B at 3, and
     * the LinkedHashMap keeps the letters in list order.
     */
    private HashMap<String, Integer> buildSectionIndex(List<OrganizationsResponse.Organization> organizations) {
        HashMap<String, Integer> sectionIndex = new LinkedHashMap<>();

        for (int i = 0; i < organizations.size(); i++) {
            OrganizationsResponse.Organization item = organizations.get(i);
            if (item != null) {
                String section = organizations.get(i).name.substring(0, 1).toUpperCase();
                if (!sectionIndex.containsKey(section)) {
                    sectionIndex.put(section, i);
                }
            }
        }
        return sectionIndex;
    }

    /**
     * Reads the fragment's selectedIds directly when binding, and exposes the section map to
     * FastScrollRecyclerView through SectionedAdapter.
     */
    private final class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements FastScrollRecyclerView.SectionedAdapter {

        private List<OrganizationsResponse.Organization> organizations;
        private LayoutInflater inflater;
        private HashMap<String, Integer> sectionIndex;

        OrganizationAdapter(Context context, List<OrganizationsResponse.Organization> organizations,
                                   HashMap<String, Integer> sectionIndex) {
            this.organizations = organizations;
            inflater = LayoutInflater.from(context);
            this.sectionIndex = sectionIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;

            // View type 0 gets the header layout and 1 an organization row; getItemViewType only
            // ever returns these two.
            switch (viewType) {
                case 0: {
                    v = inflater.inflate(R.layout.frn_list_header_organization_settings, parent, false);
                    vh = new HeaderViewHolder(v);
                    break;
                }
                case 1: {
                    v = inflater.inflate(R.layout.frn_list_item_organization, parent, false);
                    vh = new OrganizationItemViewHolder(v);
                    break;
                }
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                // The header row has no data to bind.
                case 0:
                    break;
                case 1: {
                    // position indexes the shared list directly, where the header occupies
                    // position 0.
                    OrganizationsResponse.Organization organization = organizations.get(position);
                    OrganizationItemViewHolder orgViewHolder = (OrganizationItemViewHolder) viewHolder;
                    boolean isChecked = selectedIds.contains(organization.organizationId);
                    orgViewHolder.bind(organization, isChecked);
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return organizations.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always treated as the header. Both list builders keep this true by
            // inserting null first whenever the list is non-empty.
            return position == 0 ? 0 : 1;
        }

        @Override
        public HashMap<String, Integer> getSectionIndexMap() {
            return sectionIndex;
        }
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final class OrganizationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

        /**
         * The organization last bound to this holder; checkbox changes apply to its id.
         */
        private OrganizationsResponse.Organization organization;

        private CustomTextView nameText;
        private CustomTextView countyText;
        private CustomTextView categoryText;
        private CheckBox checkBox;

        OrganizationItemViewHolder(View itemView) {
            super(itemView);

            nameText = (CustomTextView) itemView.findViewById(R.id.frn_text_name);
            countyText = (CustomTextView) itemView.findViewById(R.id.frn_text_county);
            categoryText = (CustomTextView) itemView.findViewById(R.id.frn_text_category);
            checkBox = (CheckBox) itemView.findViewById(R.id.frn_check_box_selected);

            // A tap anywhere on the row toggles the checkbox, which then reports through
            // onCheckedChanged.
            itemView.setOnClickListener(this);
        }

        void bind(OrganizationsResponse.Organization organization, boolean isChecked) {
            this.organization = organization;

            nameText.setText(organization.name);

            String county = organization.county;
            if (!TextUtils.isEmpty(county)) {
                countyText.setText(county);
                countyText.setVisibility(View.VISIBLE);
            } else {
                countyText.setVisibility(View.GONE);
            }

            String category = organization.category;
            if (!TextUtils.isEmpty(category)) {
                categoryText.setText(category);
                categoryText.setVisibility(View.VISIBLE);
            } else {
                categoryText.setVisibility(View.GONE);
            }

            // The listener is detached while the bound state is set, so recycling a row does not
            // add or remove ids in selectedIds.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            boolean wasChecked = checkBox.isChecked();
            // Toggling goes through setChecked, so selectedIds is updated only in
            // onCheckedChanged.
            checkBox.setChecked(!wasChecked);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectedIds.add(organization.organizationId);
            } else {
                // List.remove takes out only the first matching id.
                selectedIds.remove(organization.organizationId);
            }
        }
    }
}
