/*
 * Names one widget request: page URL, widget index, widget ID, and optional sub-group and
 * additional data. WidgetUrlBuilder reads these fields to build the request query and folds the
 * two optional values into the page URL parameter.
 */
package com.fentario.OBSDK.widget;

public class WidgetIdentifier {

	private String url;
	private int widgetIndex;
	private String widgetJSId;
	private String mobileSubGroup;
	private String additionalData;

	/**
	 * Leaves URL and widget ID null and the index at 0; setUrl and setWidgetJSId can fill them in
	 * later.
	 */
	public WidgetIdentifier() {
		this(null, null);
	}

	/**
	 * The index defaults to 0, which WidgetLoader treats as the first widget on a page, so the
	 * shared APV flag is cleared.
	 */
	public WidgetIdentifier(String url, String widgetJSId) {
		this(url, 0, widgetJSId);
	}

	public WidgetIdentifier(String url, int widgetIndex, String widgetJSId) {
		this(url, widgetIndex, widgetJSId, null, null);
	}

	public WidgetIdentifier(String url, int widgetIndex, String widgetJSId, String mobileSubGroup, String additionalData) {
		this.url = url;
		this.widgetIndex = widgetIndex;
		this.widgetJSId = widgetJSId;
		this.mobileSubGroup = mobileSubGroup;
		this.additionalData = additionalData;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidgetJSId(String widgetJSId) {
		this.widgetJSId = widgetJSId;
	}

	public String getWidgetJSId() {
		return this.widgetJSId;
	}

	public int getWidgetIndex() {
		return this.widgetIndex;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * @deprecated
	 * See {@link #getMobileSubGroupInternal()}
	 * */
	@Deprecated
	public String getMobileSubGroup() { return this.mobileSubGroup; }

	/**
	 * Private twin of the deprecated getter, used by toString.
	 */
	private String getMobileSubGroupInternal() { return this.mobileSubGroup; }

	/**
	 * @deprecated
	 * See {@link #getAdditionalDataInternal()}
	 * */
	@Deprecated
	public String getAdditionalData() { return this.additionalData; }

	private String getAdditionalDataInternal() { return this.additionalData; }

	@Override
	public String toString() {
		// Example: ID "AR_1", index 2 and no extras give
		// "WidgetId:AR_1;WidgetIndex:2;AdditionalData:null;MobileSubGroup:null"; the URL is left
		// out.
		return "WidgetId:" + this.getWidgetJSId() + ";WidgetIndex:" + this.getWidgetIndex() + ";AdditionalData:" + this.getAdditionalDataInternal() + ";MobileSubGroup:" + this.getMobileSubGroupInternal();
	}
}
