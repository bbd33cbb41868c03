package com.sydania.news.weather.model;

/**
 * Holds the attributes of one CurrentObservation element. The F and C pairs are separate feed
 * readings, not conversions of each other.
 */
public final class CurrentConditions {

	/**
	 * WeatherManager shows either tempF or tempC depending on config.weather.isFahrenheit().
	 */
	private int tempF;
	private int tempC;
	/**
	 * Every int and float field defaults to 0 when its attribute is missing or empty, so 0 may
	 * mean "not reported".
	 */
	private int dewPtF;
	private int dewPtC;
	private int relHumidity;
	/**
	 * Filled from WndSpdMph. Wind fields use the feed's short names: WndDirDegr for degrees and
	 * WndGustMph for gusts.
	 */
	private int windSpeedMph;
	private int windDirDegrees;
	/**
	 * String fields such as windDirCardinal and sky are null when the attribute is missing.
	 */
	private String windDirCardinal;
	private int windGustMph;
	private float pressure;
	private String sky;
	/**
	 * Passed to ForecastIcons.getIconRes to choose the header icon.
	 */
	private int iconCode;
	private float visibility;
	/**
	 * Filled from HeatIdxF and HeatIdxC; the wind chill fields come from WndChillF and WndChillC.
	 */
	private int heatIndexF;
	private int heatIndexC;
	private int windChillF;
	private int windChillC;
	private int feelsLikeF;
	private int feelsLikeC;
	/**
	 * The precipitation amounts are parsed as floats, so fractional values are kept.
	 */
	private float threeHrPrecip;
	private float sixHrPrecip;
	private float twentyFourHrPrecip;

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
	 * @return the dewPtF
	 */
	public int getDewPtF() {
		return dewPtF;
	}

	/**
	 * @param dewPtF
	 *            the dewPtF to set
	 */
	public void setDewPtF(int dewPtF) {
		this.dewPtF = dewPtF;
	}

	/**
	 * @return the dewPtC
	 */
	public int getDewPtC() {
		return dewPtC;
	}

	/**
	 * @param dewPtC
	 *            the dewPtC to set
	 */
	public void setDewPtC(int dewPtC) {
		this.dewPtC = dewPtC;
	}

	/**
	 * @return the relHumidity
	 */
	public int getRelHumidity() {
		return relHumidity;
	}

	/**
	 * @param relHumidity
	 *            the relHumidity to set
	 */
	public void setRelHumidity(int relHumidity) {
		this.relHumidity = relHumidity;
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

	/**
	 * @return the windDirDegrees
	 */
	public int getWindDirDegrees() {
		return windDirDegrees;
	}

	/**
	 * @param windDirDegrees
	 *            the windDirDegrees to set
	 */
	public void setWindDirDegrees(int windDirDegrees) {
		this.windDirDegrees = windDirDegrees;
	}

	/**
	 * @param windDirCardinal
	 *            the windDirCardinal to set
	 */
	public void setWindDirCardinal(String windDirCardinal) {
		this.windDirCardinal = windDirCardinal;
	}

	/**
	 * @return the windGustMph
	 */
	public int getWindGustMph() {
		return windGustMph;
	}

	/**
	 * @param windGustMph
	 *            the windGustMph to set
	 */
	public void setWindGustMph(int windGustMph) {
		this.windGustMph = windGustMph;
	}

	/**
	 * @return the pressure
	 */
	public float getPressure() {
		return pressure;
	}

	/**
	 * @param pressure
	 *            the pressure to set
	 */
	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	/**
	 * @return the sky
	 */
	public String getSky() {
		return sky;
	}

	/**
	 * @param sky
	 *            the sky to set
	 */
	public void setSky(String sky) {
		this.sky = sky;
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
	 * @return the visibility
	 */
	public float getVisibility() {
		return visibility;
	}

	/**
	 * @param visibility
	 *            the visibility to set
	 */
	public void setVisibility(float visibility) {
		this.visibility = visibility;
	}

	/**
	 * @return the heatIndexF
	 */
	public int getHeatIndexF() {
		return heatIndexF;
	}

	/**
	 * @param heatIndexF
	 *            the heatIndexF to set
	 */
	public void setHeatIndexF(int heatIndexF) {
		this.heatIndexF = heatIndexF;
	}

	/**
	 * @return the heatIndexC
	 */
	public int getHeatIndexC() {
		return heatIndexC;
	}

	/**
	 * @param heatIndexC
	 *            the heatIndexC to set
	 */
	public void setHeatIndexC(int heatIndexC) {
		this.heatIndexC = heatIndexC;
	}

	/**
	 * @return the windChillF
	 */
	public int getWindChillF() {
		return windChillF;
	}

	/**
	 * @param windChillF
	 *            the windChillF to set
	 */
	public void setWindChillF(int windChillF) {
		this.windChillF = windChillF;
	}

	/**
	 * @return the windChillC
	 */
	public int getWindChillC() {
		return windChillC;
	}

	/**
	 * @param windChillC
	 *            the windChillC to set
	 */
	public void setWindChillC(int windChillC) {
		this.windChillC = windChillC;
	}

	/**
	 * @return the feelsLikeF
	 */
	public int getFeelsLikeF() {
		return feelsLikeF;
	}

	/**
	 * @param feelsLikeF
	 *            the feelsLikeF to set
	 */
	public void setFeelsLikeF(int feelsLikeF) {
		this.feelsLikeF = feelsLikeF;
	}

	/**
	 * @return the feelsLikeC
	 */
	public int getFeelsLikeC() {
		return feelsLikeC;
	}

	/**
	 * @param feelsLikeC
	 *            the feelsLikeC to set
	 */
	public void setFeelsLikeC(int feelsLikeC) {
		this.feelsLikeC = feelsLikeC;
	}

	/**
	 * @return the threeHrPrecip
	 */
	public float getThreeHrPrecip() {
		return threeHrPrecip;
	}

	/**
	 * @param threeHrPrecip
	 *            the threeHrPrecip to set
	 */
	public void setThreeHrPrecip(float threeHrPrecip) {
		this.threeHrPrecip = threeHrPrecip;
	}

	/**
	 * @return the sixHrPrecip
	 */
	public float getSixHrPrecip() {
		return sixHrPrecip;
	}

	/**
	 * @param sixHrPrecip
	 *            the sixHrPrecip to set
	 */
	public void setSixHrPrecip(float sixHrPrecip) {
		this.sixHrPrecip = sixHrPrecip;
	}

	/**
	 * @return the twentyFourHrPrecip
	 */
	public float getTwentyFourHrPrecip() {
		return twentyFourHrPrecip;
	}

	/**
	 * @param twentyFourHrPrecip
	 *            the twentyFourHrPrecip to set
	 */
	public void setTwentyFourHrPrecip(float twentyFourHrPrecip) {
		this.twentyFourHrPrecip = twentyFourHrPrecip;
	}

}
