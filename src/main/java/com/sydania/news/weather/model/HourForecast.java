package com.sydania.news.weather.model;

import java.util.Date;

/**
 * Holds one Hour element. A parse keeps at most 48 of these, in feed order.
 */
public final class HourForecast {

	private String dayOfWeek;
	/**
	 * Parsed from ValidDateLocal; a value that is missing or does not parse fails the whole feed
	 * parse.
	 */
	private Date validDate;
	private int tempF;
	private int tempC;
	private int iconCode;
	private int precipChance;
	private int windSpeedMph;

	/**
	 * @param dayOfWeek
	 *            the dayOfWeek to set
	 */
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	/**
	 * @return the validDate
	 */
	public Date getValidDate() {
		return validDate;
	}

	/**
	 * @param validDate
	 *            the validDate to set
	 */
	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	/**
	 * @return the tempF
	 */
	public int getTempF() {
		return tempF;
	}

	/**
	 * @param tempF
	 *            the tempF to set
	 */
	public void setTempF(int tempF) {
		this.tempF = tempF;
	}

	/**
	 * @return the tempC
	 */
	public int getTempC() {
		return tempC;
	}

	/**
	 * @param tempC
	 *            the tempC to set
	 */
	public void setTempC(int tempC) {
		this.tempC = tempC;
	}

	/**
	 * @return the iconCode
	 */
	public int getIconCode() {
		return iconCode;
	}

	/**
	 * @param iconCode
	 *            the iconCode to set
	 */
	public void setIconCode(int iconCode) {
		this.iconCode = iconCode;
	}

	/**
	 * @return the precipChance
	 */
	public int getPrecipChance() {
		return precipChance;
	}

	/**
	 * @param precipChance
	 *            the precipChance to set
	 */
	public void setPrecipChance(int precipChance) {
		this.precipChance = precipChance;
	}

	/**
	 * @return the windSpeedMph
	 */
	public int getWindSpeedMph() {
		return windSpeedMph;
	}

	/**
	 * @param windSpeedMph
	 *            the windSpeedMph to set
	 */
	public void setWindSpeedMph(int windSpeedMph) {
		this.windSpeedMph = windSpeedMph;
	}

}
