package com.sydania.news.weather.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Station metadata. lastUpdated is set through parseLastUpdated, and the location label replaces
 * missing parts with empty text.
 */
public final class StationInfo {

	private static final String TAG = StationInfo.class.getSimpleName();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss'Z'");

	static {
		// The trailing Z marks the time as UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private String stationId;
	private String stationName;
	private String city;
	private String state;
	private Date lastUpdated;
	private String timeZone;

	/**
	 * @return the stationId
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * @param stationId
	 *            the stationId to set
	 */
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/**
	 * @return the location label
	 */
	public String getLocationLabel() {
		// Missing parts become "", so city "Springfield" with no state gives "Springfield " and
		// neither part gives a single space.
		String cityName = city != null ? city : "";
		String stateName = state != null ? state : "";
		return String.format("%s %s", cityName, stateName);
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the stationName
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * @param stationName
	 *            the stationName to set
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the lastUpdated
	 */
	public Date getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * @param lastUpdated
	 *            the lastUpdated to set
	 */
	public void parseLastUpdated(String lastUpdated) {
		// parse last updated, falling back to the current time on invalid dates
		try {
			// Text that does not parse is logged and replaced by the current time, so after a
			// normal return getLastUpdated is never null.
			this.lastUpdated = dateFormat.parse(lastUpdated);
		}
		catch (ParseException e) {
			Log.w(TAG, "bad last updated date: " + lastUpdated, e);
			this.lastUpdated = new Date();
		}

	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone
	 *            the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
