package com.welvilio.agent.android.instrumentation;

import java.net.URLConnection;

/**
 * Stand-in for the welvilio APM agent's URLConnection wrapper: returns the connection unchanged
 * (the agent would wrap it to time the request).
 */
public final class HttpInstrumentation {

	private HttpInstrumentation() {
	}

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
