package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu mobstat's StatService (usage analytics): records and sends nothing.
 */
public final class StatService {

	private StatService() {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
