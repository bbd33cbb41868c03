package com.sydania.news.weather.model;

import java.util.Date;

/**
 * Holds one Day element. A parse keeps at most 10 of these, in feed order.
 */
public final class DayForecast {

	/**
	 * Filled from the DayOfWk attribute, not DayOfWeek.
	 */
	private String dayOfWeek;
	private int hiTempF;
	private int hiTempC;
	private int loTempF;
	private int loTempC;
	private int iconCode;
	private int windSpeedMph;
	/**
	 * Sunrise, sunset, moonrise and moonset hold only a time of day; their date part stays at the
	 * epoch day.
	 */
	private Date sunrise;
	private Date sunset;
	private Date moonrise;
	private Date moonset;
	/**
	 * Taken as raw text from MoonPhaseText, and null when absent.
	 */
	private String moonPhase;
	/**
	 * 0 when the attribute is missing or empty.
	 */
	private int precipChance;

	/**
	 * @return the dayOfWeek
	 */
	public String getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * @param dayOfWeek
	 *            the dayOfWeek to set
	 */
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	/**
	 * @return the hiTempF
	 */
	public int getHiTempF() {
		return hiTempF;
	}

	/**
	 * @param hiTempF
	 *            the hiTempF to set
	 */
	public void setHiTempF(int hiTempF) {
		this.hiTempF = hiTempF;
	}

	/**
	 * @return the hiTempC
	 */
	public int getHiTempC() {
		return hiTempC;
	}

	/**
	 * @param hiTempC
	 *            the hiTempC to set
	 */
	public void setHiTempC(int hiTempC) {
		this.hiTempC = hiTempC;
	}

	/**
	 * @return the loTempF
	 */
	public int getLoTempF() {
		return loTempF;
	}

	/**
	 * @param loTempF
	 *            the loTempF to set
	 */
	public void setLoTempF(int loTempF) {
		this.loTempF = loTempF;
	}

	/**
	 * @return the loTempC
	 */
	public int getLoTempC() {
		return loTempC;
	}

	/**
	 * @param loTempC
	 *            the loTempC to set
	 */
	public void setLoTempC(int loTempC) {
		this.loTempC = loTempC;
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
	 * @param windSpeedMph
	 *            the windSpeedMph to set
	 */
	public void setWindSpeedMph(int windSpeedMph) {
		this.windSpeedMph = windSpeedMph;
	}

	/**
	 * @return the sunrise
	 */
	public Date getSunrise() {
		return sunrise;
	}

	/**
	 * @param sunrise
	 *            the sunrise to set
	 */
	public void setSunrise(Date sunrise) {
		this.sunrise = sunrise;
	}

	/**
	 * @return the sunset
	 */
	public Date getSunset() {
		return sunset;
	}

	/**
	 * @param sunset
	 *            the sunset to set
	 */
	public void setSunset(Date sunset) {
		this.sunset = sunset;
	}

	/**
	 * @return the moonrise
	 */
	public Date getMoonrise() {
		return moonrise;
	}

	/**
	 * @param moonrise
	 *            the moonrise to set
	 */
	public void setMoonrise(Date moonrise) {
		this.moonrise = moonrise;
	}

	/**
	 * @return the moonset
	 */
	public Date getMoonset() {
		return moonset;
	}

	/**
	 * @param moonset
	 *            the moonset to set
	 */
	public void setMoonset(Date moonset) {
		this.moonset = moonset;
	}

	/**
	 * @return the moonPhase
	 */
	public String getMoonPhase() {
		return moonPhase;
	}

	/**
	 * @param moonPhase
	 *            the moonPhase to set
	 */
	public void setMoonPhase(String moonPhase) {
		this.moonPhase = moonPhase;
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

}
