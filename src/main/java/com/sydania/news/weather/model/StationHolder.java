package com.sydania.news.weather.model;

/**
 * Starts out holding an empty StationInfo, so getStation returns null only after setStation(null).
 */
public final class StationHolder {

	private StationInfo station = new StationInfo();

	/**
	 * @return the station
	 */
	public StationInfo getStation() {
		return station;
	}

	/**
	 * @param station
	 *            the station to set
	 */
	public void setStation(StationInfo station) {
		this.station = station;
	}

}
