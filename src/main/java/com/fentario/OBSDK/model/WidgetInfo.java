package com.fentario.OBSDK.model;

public class WidgetInfo {
	private boolean testMode = false;
	/**
	 * WidgetUrlBuilder sends partnerKey as the key parameter and version as version.
	 */
	public String partnerKey;
	public String version;

	public boolean isTestMode(){
		return this.testMode;
	}

}
