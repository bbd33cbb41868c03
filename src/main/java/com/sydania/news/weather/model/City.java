package com.sydania.news.weather.model;

/**
 * Holds the Id and Name attributes of the feed's City element; either one is null when absent.
 */
public final class City {

	public String id;
	private String name;

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
