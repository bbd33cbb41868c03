package com.sydania.news.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one feed parse. The three lists start empty, are never null, and grow only through
 * the add methods, in feed order.
 */
public final class Forecast {

	private City city;
	/**
	 * Null when the feed had no CurrentObservation; WeatherManager discards forecasts in that
	 * state.
	 */
	private CurrentConditions conditions;
	private List<HourForecast> hourlyForecasts = new ArrayList<HourForecast>();
	private List<DayForecast> dailyForecasts = new ArrayList<DayForecast>();
	private List<WeatherAlert> alerts = new ArrayList<WeatherAlert>();

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	/**
	 * @return the conditions
	 */
	public CurrentConditions getConditions() {
		return conditions;
	}

	/**
	 * @param conditions
	 *            the conditions to set
	 */
	public void setConditions(CurrentConditions conditions) {
		this.conditions = conditions;
	}

	/**
	 * @return the hourlyForecasts
	 */
	public List<HourForecast> getHourlyForecasts() {
		// Returns the internal list itself, so changes made by callers change this forecast.
		return hourlyForecasts;
	}

	/**
	 * @param forecast
	 *            the hourlyForecast to add
	 */
	public void addHourlyForecast(HourForecast forecast) {
		hourlyForecasts.add(forecast);
	}

	/**
	 * @return the today (1st) daily forecast, or null
	 */
	public DayForecast getFirstDailyForecast() {
		// Null when no Day element was parsed, which is always the case for a current-only parse.
		DayForecast today = null;
		List<DayForecast> dailyForecasts = getDailyForecasts();
		if (dailyForecasts != null && dailyForecasts.size() > 0) {
			today = dailyForecasts.get(0);
		}
		return today;
	}

	/**
	 * @return the dailyForecasts
	 */
	public List<DayForecast> getDailyForecasts() {
		return dailyForecasts;
	}

	/**
	 * @param forecast
	 *            the DayForecast to add
	 */
	public void addDailyForecast(DayForecast forecast) {
		dailyForecasts.add(forecast);
	}

	/**
	 * @return the alerts
	 */
	public List<WeatherAlert> getAlerts() {
		return alerts;
	}

	/**
	 * @param alert
	 *            the alert to add
	 */
	public void addAlert(WeatherAlert alert) {
		alerts.add(alert);
	}

}
