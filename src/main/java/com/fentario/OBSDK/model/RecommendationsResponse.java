/*
 * Parses a recommendations reply into status, request info, documents and settings, and keeps the
 * WidgetIdentifier that produced it. Before the document list is built, the constructor copies one
 * settings flag into the documents JSON, so the document parsing can see it.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.fentario.OBSDK.widget.WidgetIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationsResponse extends BaseResponse  implements Serializable{

	private int execTime;
	private ResponseStatus status;
	private RequestInfo request;
	private DocumentList documents;
	private WidgetIdentifier widgetIdentifier;
	private Settings settings;
	
	public Settings getSettings(){
		return this.settings;
	}
	
	public RequestInfo getRequest(){
		return this.request;
	}

	public RecommendationsResponse(JSONObject json, WidgetIdentifier widgetIdentifier){
		super(json);
		if(json != null){
			try {
				// Changes the caller's JSON in place. A missing documents or settings object
				// throws JSONException, which is printed, and parsing continues without the flag.
				json.getJSONObject("documents").put("sdkShouldReturnPaidRedirectUrl", json.getJSONObject("settings").optBoolean("sdkShouldReturnPaidRedirectUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.execTime = json.optInt("exec_time");
			this.status = new ResponseStatus(json.optJSONObject("status"));
			this.request = new RequestInfo(json.optJSONObject("request"));
			this.documents = new DocumentList(json.optJSONObject("documents"));
			this.settings = new Settings(json.optJSONObject("settings"));
			this.widgetIdentifier = widgetIdentifier;
		}
	}
	
	/**
	 * Throws NullPointerException when the constructor got null JSON, because documents is then
	 * never set; it returns null when the "documents" object was missing.
	 */
	public ArrayList<Document> getDocuments(){
		return documents.getDocuments();
	}

	public WidgetIdentifier getWidgetIdentifier() {
		return widgetIdentifier;
	}

}
