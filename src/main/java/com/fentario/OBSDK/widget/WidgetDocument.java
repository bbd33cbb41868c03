/*
 * Parses one recommendation from JSON into fields that nothing here changes afterwards. getUrl and
 * getRedirectBaseUrl both return the redirect address, and getClickUrl returns the original
 * address.
 */
package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.model.BaseResponse;
import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.model.Thumbnail;

import org.json.JSONObject;

/**
 * One recommended document of a "doc" array. url is the server's redirect address for it (a click
 * is recorded by fetching it with noRedirect), orig_url the document's own address.
 */
public class WidgetDocument extends BaseResponse implements Document {

	private boolean paid;
	private Thumbnail image;
	private String url;
	private String origUrl;
	private String title;
	private String sourceName;
	private String impressionUrl;

	public WidgetDocument(JSONObject json) {
		// json must not be null. After super, every field is read with an opt method, so missing
		// keys give false, empty strings, or a Thumbnail built from a null object.
		super(json);
		this.paid = json.optBoolean("paid");
		this.image = new Thumbnail(json.optJSONObject("thumbnail"));
		this.url = json.optString("url");
		this.origUrl = json.optString("orig_url");
		this.title = json.optString("title");
		this.sourceName = json.optString("source_name");
		this.impressionUrl = json.optString("impression_url");
	}

	@Override
	public boolean isPaid() {
		return paid;
	}

	@Override
	public Thumbnail getImage() {
		return image;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Returns the same value as getUrl, since both read the url field.
	 */
	public String getRedirectBaseUrl() {
		return url;
	}

	public String getClickUrl() {
		return origUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

}
