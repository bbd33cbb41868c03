/*
 * Wraps the request part of a recommendations response. optString gives an empty token, not null,
 * when the JSON has no "t", and ParamsProvider ignores empty tokens.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RequestInfo extends BaseResponse implements Serializable {

	private String token;

	/**
	 * The server's token for this request ("t"); ParamsProvider sends it back with the next request
	 * for the same page. Null input leaves it null.
	 */
	public RequestInfo(JSONObject json) {
		super(json);
		if (json != null) {
			this.token = json.optString("t");
		}
	}

	public String getToken() {
		return token;
	}

}
