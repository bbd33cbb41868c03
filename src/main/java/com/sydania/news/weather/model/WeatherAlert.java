package com.sydania.news.weather.model;

import android.text.TextUtils;

import java.util.Date;

/**
 * One Alert element from the feed. getSeverity reduces its free-text type to one of four labels.
 */
public final class WeatherAlert {

	private String type;
	private String headline;
	private String countyName;
	private Date startTime;
	private Date endTime;

	/**
	 * @return the type
	 */
	private String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the headline
	 */
	public String getHeadline() {
		return headline;
	}

	/**
	 * @param headline
	 *            the headline to set
	 */
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * @return the countyName
	 */
	public String getCountyName() {
		return countyName;
	}

	/**
	 * @param countyName
	 *            the countyName to set
	 */
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return a label indicating the severity of the alert
	 */
	public String getSeverity() {
		// Checks run in order warning, watch, advisory. "Flood Warning" gives "warning", a type
		// containing both "watch" and "warning" also gives "warning", an unmatched type gives
		// "other", and an empty or missing type gives "".
		String lcType = getType() != null ? getType().toLowerCase() : null;
		if (!TextUtils.isEmpty(lcType)) {
			if (lcType.contains("warning")) {
				return "warning";
			}
			else if (lcType.contains("watch")) {
				return "watch";
			}
			else if (lcType.contains("advisory")) {
				return "advisory";
			}
			else {
				return "other";
			}
		}
		return "";
	}

}
