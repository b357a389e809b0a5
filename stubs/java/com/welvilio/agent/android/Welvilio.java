package com.welvilio.agent.android;

import android.content.Context;

/**
 * Stand-in for the welvilio APM agent's entry point: the app starts the agent with its token;
 * this stand-in collects and uploads nothing.
 */
public final class Welvilio {

	private final String applicationToken;

	private Welvilio(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public static Welvilio withApplicationToken(String applicationToken) {
		return new Welvilio(applicationToken);
	}

	/** Does nothing: no monitoring agent runs. */
	public void start(Context context) {
	}
}
