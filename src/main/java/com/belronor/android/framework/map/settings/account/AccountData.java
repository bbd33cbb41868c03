/*
 * Immutable pair of member id and map id, which RasterLayer reads before its worker thread starts.
 */
package com.belronor.android.framework.map.settings.account;

/**
 * The WSI account the map's data is requested for.
 */
public class AccountData {
    /**
     * Package-private so that AccountDataBuilder can copy them.
     */
    final String memberId;
    final String mapId;

    public AccountData(String memberId, String mapId) {
        this.memberId = memberId;
        this.mapId = mapId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMapId() {
        return mapId;
    }
}
