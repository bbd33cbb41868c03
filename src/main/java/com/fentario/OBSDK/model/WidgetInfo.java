package com.fentario.OBSDK.model;

public class WidgetInfo {
	private boolean ready = false;
	/**
	 * WidgetUrlBuilder sends primary as the key parameter and secondary as version.
	 */
	public String primary;
	public String secondary;

	public boolean isReady(){
		return this.ready;
	}

}
