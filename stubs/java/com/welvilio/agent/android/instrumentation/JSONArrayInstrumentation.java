package com.welvilio.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the welvilio APM agent's JSONArray wrapper: init(s) is new JSONArray(s).
 */
public final class JSONArrayInstrumentation {

	private JSONArrayInstrumentation() {
	}

	public static JSONArray init(String json) throws JSONException {
		return new JSONArray(json);
	}
}
