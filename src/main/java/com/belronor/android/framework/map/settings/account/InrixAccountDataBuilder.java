/*
 * Edits a private clone of an InrixAccountData's vendor ids and returns a fresh snapshot after
 * each change.
 */
package com.belronor.android.framework.map.settings.account;

import android.util.SparseArray;

/**
 * Makes new Inrix account data from a copy of the current one.
 */
public class InrixAccountDataBuilder {
    private final SparseArray<String> vendorIds;

    public InrixAccountDataBuilder(InrixAccountData data) {
        vendorIds = data.vendorIds.clone();
    }

    /**
     * Returns the data with the vendor id at that index replaced.
     */
    public InrixAccountData setVendorId(int index, String vendorId) {
        vendorIds.put(index, vendorId);
        // Cloned again, so later calls on this builder do not alter data already returned; edits
        // still accumulate in the builder.
        return new InrixAccountData(vendorIds.clone());
    }
}
