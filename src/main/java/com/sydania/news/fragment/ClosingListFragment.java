/*
 * Fetches closing statuses every time the fragment resumes and shows them in a RecyclerView, with
 * the user's saved organizations first and the rest after. loadClosings hides the list and empty
 * text and shows the progress bar. Its async callback then rebuilds closingItems, hands them to
 * ClosingAdapter and calls updateVisibility, or calls showError on failure. Saved organization ids
 * and the "setup seen" flag come from Prefs. Both the edit link and the header's get-started
 * button open ClosingSettingActivity. Each ClosingItem carries a ClosersViewTypes value, and the
 * adapter uses it to pick one of three row layouts and holders.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.api.AffiliateHosts;
import com.sydania.news.api.client.RetrofitClient;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.api.response.OrganizationsResponse;
import com.sydania.news.api.service.ClosingService;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class ClosingListFragment extends Fragment{

    private static final String TAG = OrganizationListFragment.class.getSimpleName();

    private RelativeLayout listLayout;
    private RecyclerView recyclerView;
    private CustomTextView emptyText;
    private CustomTextView editListText;
    private ProgressBar progressBar;

    /**
     * Created in onActivityCreated. After the first non-empty load it holds the very same list
     * object as closingItems, not a copy.
     */
    private ClosingAdapter adapter;

    /**
     * The response callback clears this list first and then refills it, so repeated resumes do not
     * pile up old rows.
     */
    private List<ClosingItem> closingItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frn_fragment_closing_list, container, false);

        FrameLayout rootLayout = (FrameLayout) v.findViewById(R.id.frn_layout_root);
        // The background color comes from the app config's first closing-section color and is
        // applied through ColorUtils.
        ColorUtils.setBackgroundColorOrPrimary(rootLayout, AppConfigManager.getInstance().getConfig().getFirstClosingSectionColor());

        listLayout = (RelativeLayout) v.findViewById(R.id.frn_layout_list);
        recyclerView = (RecyclerView) v.findViewById(R.id.frn_recycler_view_closings);
        emptyText = (CustomTextView) v.findViewById(R.id.frn_text_empty);
        editListText = (CustomTextView) v.findViewById(R.id.frn_text_edit_list);
        // These views are cached here and used later by loadClosings and its callback, which only
        // run from onResume onward.
        progressBar = ( ProgressBar ) v.findViewById(R.id.frn_progress_bar_loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The adapter begins with its own empty list until a successful load calls setItems.
        adapter = new ClosingAdapter(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        editListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Starting another activity pauses this one, so onResume reloads the list when the
                // user comes back.
                context.startActivity(new Intent(context, ClosingSettingActivity.class));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list reflects the current Prefs after a return from
        // ClosingSettingActivity.
        loadClosings();
    }

    /**
     * Each call sends a fresh status request. The whole row list is rebuilt in the callback, not
     * merged with earlier results.
     */
    public void loadClosings() {

        // While the request is in flight, only the progress bar shows. The callback later decides
        // whether the list or the empty text comes back.
        emptyText.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // A new service proxy is made from the shared Retrofit instance on every call. The
        // affiliate host is also rebuilt, so it follows the current customer config.
        ClosingService closingService = RetrofitClient.getRetrofit().create(ClosingService.class);

        Call<ClosingsResponse> call = closingService.getClosingStatus(AffiliateHosts.buildAffiliateHost());
        // On Android, Retrofit runs these callbacks on the main thread, which is why they can
        // change views directly.
        call.enqueue(new Callback<ClosingsResponse>() {
            @Override
            public void onResponse(Response<ClosingsResponse> response, Retrofit retrofit) {

                // Retrofit leaves the body null for non-2xx replies, so those take the same error
                // path as a network failure.
                if (response.body() != null) {

                    List<ClosingsResponse.Closing> closingList = response.body().closings;
                    closingItems.clear();

                    // True once the get-started button has been tapped. The header branch below
                    // only runs while this stays false.
                    boolean isViewed = Prefs.getBoolean("closing_setting_viewed", false);

                    // With no closings, none of the block below runs. closingItems stays empty, no
                    // new list goes to the adapter, and updateVisibility shows the empty text.
                    if (closingList.size() > 0) {


                        // A comma-separated list of organization ids. Their order sets the order
                        // of the saved rows.
                        String orgString = Prefs.getString("checked_organization", null);

                        if (!TextUtils.isEmpty(orgString)) {

                            // Example: saved "a,b" with closings for a, c and d gives saved title,
                            // a, other title, c, d. The id b matches nothing and is skipped.
                            String[] orgIds = orgString.split(",");
                            for (String orgId : orgIds) {
                                for (ClosingsResponse.Closing closing : closingList) {
                                    // A matching closing is moved out of closingList. A repeated
                                    // id then finds nothing on its second pass, and saved
                                    // organizations are not listed again among the others.
                                    if (closing.organization.organizationId.equals(orgId)) {
                                        ClosingItem item = new ClosingItem(closing, null, ClosersViewTypes.CLOSING);
                                        closingItems.add(item);
                                        closingList.remove(closing);
                                        // Leaving the loop right after remove stops the for-each
                                        // iterator from advancing over the changed list, which
                                        // would throw ConcurrentModificationException.
                                        break;
                                    }
                                }

                            }

                            // Any non-empty saved string counts as viewed, even when no id
                            // matched, so saved preferences always suppress the get-started
                            // header.
                            isViewed = true;
                        }

                        // Shown by default. The header branch hides it again, because the header
                        // row has its own button leading to the same screen.
                        editListText.setVisibility(View.VISIBLE);

                        /* Displays 'GET STARTED' view */
                        if (!isViewed) {
                            ClosingItem item = new ClosingItem(null, null, ClosersViewTypes.HEADER);
                            closingItems.add(0, item);
                            editListText.setVisibility(View.GONE);
                        } else {
                            // The saved-section title is added only when at least one saved id
                            // matched a closing.
                            if (closingItems.size() > 0) {
                                String title = App.getAppContext().getResources().getString(R.string.frn_saved_organization);
                                ClosingItem item = new ClosingItem(null, title, ClosersViewTypes.TITLE);
                                closingItems.add(0, item);
                            }
                        }

                        if (closingList.size() > 0) {

                            // Taken before the "other" title is appended, so it counts only the
                            // header, the saved title and the saved rows.
                            int length = closingItems.size();

                            // A list that starts with the header gets no section title before the
                            // remaining closings. A list that starts with the saved title gets an
                            // "other organizations" title.
                            if (length > 0 && closingItems.get(0).type != ClosersViewTypes.HEADER) {
                                String title = App.getAppContext().getResources().getString(R.string.frn_other_organization);
                                ClosingItem item = new ClosingItem(null, title, ClosersViewTypes.TITLE);
                                closingItems.add(item);
                            }

                            // Reached only when the setup was seen and no saved id matched. Then
                            // every closing is still in closingList and goes under a "most recent"
                            // title.
                            if (length == 0) {
                                String title = App.getAppContext().getResources().getString(R.string.frn_most_recent_status_updates);
                                ClosingItem item = new ClosingItem(null, title, ClosersViewTypes.TITLE);
                                closingItems.add(item);
                            }

                            // The closings left here keep the order the server sent.
                            for (ClosingsResponse.Closing closing : closingList) {
                                ClosingItem item = new ClosingItem(closing, null, ClosersViewTypes.CLOSING);
                                closingItems.add(item);
                            }
                        }

                        // Passes the list itself, so later clear and add calls on closingItems
                        // change what the adapter holds. updateVisibility then notifies the
                        // adapter.
                        adapter.setItems(closingItems);
                    }


                    progressBar.setVisibility(View.GONE);

                    updateVisibility();

                } else {

                    showError();

                }

            }

            // Network or parsing errors land here. There is no retry; the next onResume tries
            // again.
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "Error loading organizations", t);
                showError();
            }

        });
    }

    /**
     * The empty-text view doubles as the error message, and the list is hidden. closingItems and
     * the adapter data are left as they were.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        emptyText.setText(R.string.frn_error_message_loading_organization_failed);
        emptyText.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the empty text and the list is visible. notifyDataSetChanged is needed
     * because neither setItems nor edits to closingItems notify the RecyclerView on their own.
     */
    private void updateVisibility() {
        if (closingItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    /* INNER CLASSES */

    private final static class ClosingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts as its own empty list, and setItems replaces it by reference.
         */
        private List<ClosingItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        ClosingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // viewType is the ClosersViewTypes constant that getItemViewType returned, and each
            // one maps to its own layout and holder class.
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case ClosersViewTypes.HEADER:
                    view = this.inflater.inflate(R.layout.frn_list_header_closing, parent, false);
                    holder = new HeaderViewHolder(view);
                    break;
                case ClosersViewTypes.CLOSING:
                    view = this.inflater.inflate(R.layout.frn_list_item_closing, parent, false);
                    holder = new ClosingViewHolder(view);
                    break;
                case ClosersViewTypes.TITLE:
                    view = this.inflater.inflate(R.layout.frn_list_item_title, parent, false);
                    holder = new TitleViewHolder(view);
                    break;
                default:
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Header rows need no binding: their text comes from the layout, and the holder's
            // constructor sets the click listener once.
            switch (holder.getItemViewType()) {
                case ClosersViewTypes.CLOSING:
                    ClosingViewHolder closingHolder = (ClosingViewHolder) holder;
                    closingHolder.bind(items.get(position).closing);
                    break;
                case ClosersViewTypes.TITLE:
                    TitleViewHolder titleHolder = (TitleViewHolder) holder;
                    titleHolder.bindTitle(items.get(position).title);
                    break;

            }
        }

        /**
         * Returns the row's ClosingItem.type, which is the value onCreateViewHolder switches on.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Stores the reference, not a copy. The caller must notify the adapter afterwards.
         */
        public void setItems(List<ClosingItem> items) {
            this.items = items;
        }

    }

    private final static class ClosingViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView nameView;
        private CustomTextView countyView;
        private CustomTextView commentsView;
        private CustomTextView statusView;


        ClosingViewHolder(View itemView) {
            super(itemView);

            nameView = (CustomTextView) itemView.findViewById(R.id.frn_text_name);
            countyView = (CustomTextView) itemView.findViewById(R.id.frn_text_county);
            commentsView = (CustomTextView) itemView.findViewById(R.id.frn_text_comments);
            statusView = (CustomTextView) itemView.findViewById(R.id.frn_text_status);
        }

        /**
         * Needs a CLOSING item whose closing and organization are set. County and comments
         * collapse to GONE when null or empty, and are set VISIBLE otherwise, because a recycled
         * holder may have hidden them for an earlier row.
         */
        void bind(ClosingsResponse.Closing closing) {

            OrganizationsResponse.Organization organization = closing.organization;

            nameView.setText(organization.name);

            String county  = organization.county;

            if (TextUtils.isEmpty(county)) {
                countyView.setVisibility(View.GONE);
            } else {
                countyView.setText(county);
                countyView.setVisibility(View.VISIBLE);
            }

            String comments = closing.comments;

            if (TextUtils.isEmpty(comments)) {
                commentsView.setVisibility(View.GONE);
            } else {
                commentsView.setText(comments);
                commentsView.setVisibility(View.VISIBLE);
            }

            statusView.setText(closing.status);

        }
    }

    private final static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView getStartedView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            getStartedView = (CustomTextView) itemView.findViewById(R.id.frn_text_get_started);
            getStartedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sets the flag before opening settings, so the next load shows the edit link
                    // instead of this header.
                    Prefs.putBoolean("closing_setting_viewed", true);

                    Context context = view.getContext();
                    context.startActivity(new Intent(context, ClosingSettingActivity.class));
                }
            });


        }

    }

    private final static class TitleViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleView = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
        }

        void bindTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * One list row: closing is set only for CLOSING rows, title only for TITLE rows, and HEADER
     * rows carry neither.
     */
    final class ClosingItem {

        ClosingsResponse.Closing closing;
        String title;
        int type;

        ClosingItem(ClosingsResponse.Closing closing, String title, int type) {
            this.closing = closing;
            this.title = title;
            this.type = type;
        }

    }


    /**
     * These values double as RecyclerView view types, so they must stay distinct. They are also
     * what the adapter's switch statements compare against.
     */
    private static final class ClosersViewTypes {
        static final int HEADER = 0;
        static final int CLOSING = 1;
        static final int TITLE = 2;
    }

}
