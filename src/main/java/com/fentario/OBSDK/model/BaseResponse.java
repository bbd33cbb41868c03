/*
 * Common base for the JSON-backed model types; its constructor ignores the JSON it receives.
 */
package com.fentario.OBSDK.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseResponse  implements Serializable{

	protected BaseResponse(JSONObject json) {
	}

}
