/*
 * Keeps one header view holder pinned over a list: on each scroll, and after each posted adapter
 * change, update walks back from the first visible row to the nearest header, makes or reuses a
 * holder of its view type, binds it if the position changed and shifts it up as the next header
 * arrives. It expects a LinearLayoutManager and a StickyHeaderAdapter.
 */
package com.sydania.news.widget.sticky;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pins a copy of the current header row in a holder view laid over the top of a list. The copy is
 * made and bound by the list's {@link StickyHeaderAdapter}; it shows the last header at or above
 * the first visible row, and the next header pushes it up as it reaches the top.
 */
public class StickyHeaderHelper extends RecyclerView.OnScrollListener {
    private final ViewGroup holder;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder header;
    /**
     * The position last bound into header; NO_POSITION forces the next update to bind again.
     */
    private int headerPosition = RecyclerView.NO_POSITION;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    /**
     * Rows may have moved, so the header is bound again once the list has laid them out.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerPosition = RecyclerView.NO_POSITION;
            // Every range event lands here, so any change, however small, rebinds the pinned
            // header.
            holder.post(updater);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public StickyHeaderHelper(ViewGroup holder) {
        this.holder = holder;
    }

    public RecyclerView.AdapterDataObserver getDataObserver() {
        return dataObserver;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Remembered from the event, so the helper follows whichever list last scrolled.
        this.recyclerView = recyclerView;
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        // The list is known from its first scroll event, which RecyclerView also sends after
        // its first layout.
        if (recyclerView == null) {
            return;
        }
        StickyHeaderAdapter adapter = (StickyHeaderAdapter) recyclerView.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();

        int position = RecyclerView.NO_POSITION;
        // Starts at the first visible row, capped at the last index: with first 7 and headers at 2
        // and 5, the loop stops at 5. When first is NO_POSITION (-1), or the list is empty, the
        // loop does not run.
        for (int i = Math.min(first, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.isHeaderPosition(i)) {
                position = i;
                break;
            }
        }

        if (position == RecyclerView.NO_POSITION) {
            hideHeader(adapter);
            return;
        }

        int viewType = adapter.getItemViewType(position);
        // A holder of another view type cannot show this header, so it is removed and a new one
        // made below.
        if (header != null && header.getItemViewType() != viewType) {
            hideHeader(adapter);
        }
        if (header == null) {
            header = adapter.createViewHolder(holder, viewType);
            holder.addView(header.itemView);
            adapter.onStickyHeaderShown(header);
        }
        if (headerPosition != position) {
            adapter.bindViewHolder(header, position);
            headerPosition = position;
        }

        float offset = 0;
        // Only the row right after the first visible one is checked, so the push starts when that
        // row is a header.
        View next = layoutManager.findViewByPosition(first + 1);
        if (next != null && adapter.isHeaderPosition(first + 1)) {
            // With a 48 px header and the next header's top at 30, the offset is -18 and the
            // pinned copy slides up; once that top is 48 or more, the offset stays 0.
            offset = Math.min(0, next.getTop() - header.itemView.getHeight());
        }
        header.itemView.setTranslationY(offset);
    }

    @SuppressWarnings("unchecked")
    private void hideHeader(StickyHeaderAdapter adapter) {
        if (header != null) {
            holder.removeView(header.itemView);
            adapter.onStickyHeaderHidden(header);
            header = null;
            // Reset so a header shown again later is bound afresh.
            headerPosition = RecyclerView.NO_POSITION;
        }
    }
}
