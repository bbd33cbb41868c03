/*
 * Reads a status object's numeric id and its "content" text, which getMessage returns; a missing
 * "content" key gives an empty string.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseStatus  extends BaseResponse  implements Serializable{
	
	private int statusId;
	private String message;

	public String getMessage() {
		return message;
	}
	
	public ResponseStatus(JSONObject json){
		super(json);
		if(json != null){
			this.statusId = json.optInt("id");
			this.message = json.optString("content");
		}
	}
	

}
