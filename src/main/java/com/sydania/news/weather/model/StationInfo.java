package com.sydania.news.weather.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Station metadata. lastUpdated is set through parseLastUpdated, and the full name replaces
 * missing parts with empty text.
 */
public final class StationInfo {

	private static final String TAG = StationInfo.class.getSimpleName();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss'Z'");

	static {
		// The trailing Z marks the time as UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private String description;
	private String imageUrl;
	private String firstName;
	private String lastName;
	private Date lastUpdated;
	private String jobTitle;

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the full name
	 */
	public String getFullName() {
		// Missing parts become "", so first name "Dana" with no last name gives "Dana " and
		// neither part gives a single space.
		String first = firstName != null ? firstName : "";
		String last = lastName != null ? lastName : "";
		return String.format("%s %s", first, last);
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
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
	 * @return the jobTitle
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * @param jobTitle
	 *            the jobTitle to set
	 */
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
}
