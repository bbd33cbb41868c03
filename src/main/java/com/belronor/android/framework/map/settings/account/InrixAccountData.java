/*
 * Wraps a sparse array of vendor ids keyed by an int index; size and keyAt let callers walk the
 * stored indices, which need not be contiguous.
 */
package com.belronor.android.framework.map.settings.account;

import android.util.SparseArray;

/**
 * The Inrix (traffic) vendor ids, by index.
 */
public class InrixAccountData {
    /**
     * Package-private so that the builder can clone it.
     */
    final SparseArray<String> vendorIds;

    public InrixAccountData(SparseArray<String> vendorIds) {
        this.vendorIds = vendorIds;
    }

    /**
     * Null when there is none at that index.
     */
    public String getVendorId(int index) {
        return vendorIds.get(index);
    }

    public int size() {
        return vendorIds.size();
    }

    public int keyAt(int i) {
        return vendorIds.keyAt(i);
    }
}
