/*
 * Reads an image's URL, width and height from JSON; missing keys give an empty URL and zero sizes,
 * and only the URL has a getter.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Thumbnail extends BaseResponse  implements Serializable{
	
	private String url;
	private int width; 
	private int height;
	
	public String getUrl() {
		return url;
	}

	public Thumbnail(JSONObject json){
		super(json);
		if(json != null){
			this.url = json.optString("url");
			this.width = json.optInt("width");
			this.height = json.optInt("height");
		}
	}

}
