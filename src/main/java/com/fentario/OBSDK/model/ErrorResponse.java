/*
 * Holds the parsed fields of an error reply: execution time, status, request info and settings.
 * Each is read with opt calls, so missing keys give zero or null JSON.
 */
package com.fentario.OBSDK.model;

import org.json.JSONObject;

public class ErrorResponse extends BaseResponse {
	
	private int execTime;
	/**
	 * Public because WidgetLoader reads its message to build the error passed to onError.
	 */
	public ResponseStatus status;
	private RequestInfo request;
	private Settings settings;

	public ErrorResponse(JSONObject json) {
		super(json);
		if(json != null){
			this.execTime = json.optInt("exec_time");
			this.status = new ResponseStatus(json.optJSONObject("status"));
			this.request = new RequestInfo(json.optJSONObject("request"));
			this.settings = new Settings(json.optJSONObject("settings"));
		}
	}

}
