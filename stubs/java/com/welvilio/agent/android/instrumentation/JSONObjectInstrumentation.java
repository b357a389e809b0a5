package com.welvilio.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the welvilio APM agent's JSONObject wrapper: the agent's rewritten code calls these
 * in place of the JSONObject constructor and toString(); here they do only that.
 */
public final class JSONObjectInstrumentation {

	private JSONObjectInstrumentation() {
	}

	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static String toString(JSONObject jsonObject) {
		return jsonObject.toString();
	}
}
