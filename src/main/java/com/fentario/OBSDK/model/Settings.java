/*
 * Holds a response's settings. apv is copied into a field when the object is built, while every
 * other flag is read again from the kept JSON each time it is asked for.
 */
package com.fentario.OBSDK.model;

import org.json.JSONObject;

public class Settings extends BaseResponse {
	private JSONObject settingsJson;
	/**
	 * This stays false when the object is built from null or when "apv" is absent.
	 */
	private boolean apvEnabled;

	public Settings(JSONObject json) {
		super(json);
		if (json != null) {
			this.settingsJson = json;
			this.apvEnabled = json.optBoolean("apv");
		}
	}

	public boolean isApvEnabled() {
		return this.apvEnabled;
	}
	
	/**
	 * These getters read settingsJson at call time and use the shown defaults when a key is
	 * absent; if it was built from null, they throw NullPointerException.
	 */
	public boolean isGlobalWidgetStatisticsEnabled(){
		return settingsJson.optBoolean("globalWidgetStatistics", true);
	}

	public int getViewabilityThreshold(){
		// The value is in milliseconds, because ViewabilityTracker passes it to View.postDelayed.
		return settingsJson.optInt("ViewabilityThreshold", 1000);
	}

	public boolean isCwvReportingEnabled() { return settingsJson.optBoolean("cwvReportingEnable", true); }

	public int getCwvReportingThreshold() {
		return settingsJson.optInt("cwvReportingThreshold", 80);
	}

	public boolean isSdkCookiesEnabled() { return settingsJson.optBoolean("sdkCookiesEnable", false); }

	/**
	 * This is off by default, so Sdk.getUrl returns null for paid documents unless the server
	 * sends true.
	 */
	public boolean isSdkShouldReturnPaidRedirectUrl() { return settingsJson.optBoolean("sdkShouldReturnPaidRedirectUrl", false); }
}
