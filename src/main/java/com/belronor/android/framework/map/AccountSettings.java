/*
 * Stores the account identifiers in the shared preferences and rebuilds value objects from them on
 * every read. The WSI pair is kept as two strings, while the Inrix vendor ids are flattened into
 * one string and parsed back. Nothing is cached, so each getter reflects the latest write.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.account.AccountData;
import com.belronor.android.framework.map.settings.account.AccountSettingsBase;
import com.belronor.android.framework.map.settings.account.InrixAccountData;

/**
 * The WSI member and map ids, and the Inrix vendor ids, kept in preferences. The host sets them
 * (WSIMapView.setMemberIdAndMapId, setInrixVendorId).
 */
public class AccountSettings extends MapSettingsBase implements AccountSettingsBase {
	private static final String MEMBER_ID_KEY = "account_member_id";
	private static final String MAP_ID_KEY = "account_map_id";
	private static final String VENDOR_IDS_KEY = "inrix_vendor_ids";

	AccountSettings(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	public AccountData getAccountData() {
		// Either id is null when it was never stored.
		return new AccountData(preferences.getString(MEMBER_ID_KEY, null), preferences.getString(MAP_ID_KEY, null));
	}

	/**
	 * A copy, for building changed account data.
	 */
	public AccountData getEditableAccountData() {
		return getAccountData();
	}

	public void setSettings(AccountData data) {
		// apply updates the in-memory preferences at once and writes to disk in the background; a
		// null id removes its key.
		preferences.edit().putString(MEMBER_ID_KEY, data.getMemberId()).putString(MAP_ID_KEY, data.getMapId()).apply();
	}

	/**
	 * Kept as "index=id" pairs joined by ";".
	 */
	public InrixAccountData getInrixAccountData() {
		SparseArray<String> vendorIds = new SparseArray<>();
		// An unset key gives an empty string, whose split yields one empty piece that the eq check
		// skips, so the result is empty. Example: "3=a;7=b=c" gives 3 to "a" and 7 to "b=c", since
		// only the first '=' splits.
		for (String pair : preferences.getString(VENDOR_IDS_KEY, "").split(";")) {
			int eq = pair.indexOf('=');
			// Pieces with no '=' or with nothing before it are dropped; a non-numeric key makes
			// parseInt throw.
			if (eq > 0) {
				vendorIds.put(Integer.parseInt(pair.substring(0, eq)), pair.substring(eq + 1));
			}
		}
		return new InrixAccountData(vendorIds);
	}

	public void setSettings(InrixAccountData data) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			// Writes the pairs in index order, with ';' only between them; keys 3 and 7 with ids a
			// and b give "3=a;7=b".
			builder.append(i == 0 ? "" : ";").append(data.keyAt(i)).append('=').append(data.getVendorId(data.keyAt(i)));
		}
		preferences.edit().putString(VENDOR_IDS_KEY, builder.toString()).apply();
	}

	/**
	 * Set by the host, not read from XML.
	 */
	@Override
	public XmlListener createListener() {
		return null;
	}
}
