/*
 * Turns a JSON object's "doc" array into a list of documents, building each one as a
 * WidgetDocument from one array element.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.fentario.OBSDK.widget.WidgetDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentList extends BaseResponse  implements Serializable{
	
	private ArrayList<Document> documents;
	public ArrayList<Document> getDocuments() {
		return documents;
	}
	
	public DocumentList(JSONObject json) {
		super(json);
		// With null JSON the list is never created, so getDocuments returns null.
		if (json != null) {
			try {
				this.documents = new ArrayList<Document>();
				// A missing "doc" array throws here, after the list was created, so the result is
				// an empty list rather than null.
				JSONArray docArray = json.getJSONArray("doc");
				for (int i = 0; i < docArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) docArray.get(i);
					Document document = new WidgetDocument(jsonObject);
					this.documents.add(document);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
