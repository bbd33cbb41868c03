/*
 * Copies an AccountData's ids, lets either one be replaced through chained setters, and builds a
 * new AccountData; the source object is never changed.
 */
package com.belronor.android.framework.map.settings.account;

/**
 * Makes new account data from a copy of the current one.
 */
public class AccountDataBuilder {
    private String memberId;
    private String mapId;

    public AccountDataBuilder(AccountData data) {
        memberId = data.memberId;
        mapId = data.mapId;
    }

    public AccountDataBuilder setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public AccountDataBuilder setMapId(String mapId) {
        this.mapId = mapId;
        return this;
    }

    /**
     * Each call returns a new object.
     */
    public AccountData build() {
        return new AccountData(memberId, mapId);
    }
}
