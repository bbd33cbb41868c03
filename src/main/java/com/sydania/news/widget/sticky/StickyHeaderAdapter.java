package com.sydania.news.widget.sticky;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose header rows can be pinned above the list by a {@link StickyHeaderHelper}.
 */
public abstract class StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * @return true when the row at this position is a header that may be pinned
     */
    public abstract boolean isHeaderPosition(int position);

    /**
     * Called when a pinned copy of a header, made by this adapter, is put above the list.
     */
    public void onStickyHeaderShown(VH holder) {
    }

    /**
     * Called when the pinned copy is taken away again.
     */
    public void onStickyHeaderHidden(VH holder) {
    }
}
