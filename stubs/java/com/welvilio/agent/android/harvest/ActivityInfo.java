package com.welvilio.agent.android.harvest;

/**
 * Stand-in for the welvilio APM agent's activity tracer: the app reports its activity lifecycle
 * steps here (argument = activity class name); this stand-in records nothing.
 */
public final class ActivityInfo {

	private ActivityInfo() {
	}

	public static void startTraceActivity(String name) {
	}

	public static void endTraceActivity(String name) {
	}

	public static void onStartTrace(String name) {
	}

	public static void endStartTrace(String name) {
	}

	public static void resumeActivity(String name, String traceName) {
	}

	public static void endResumeTrace(String name) {
	}

	public static void pauseActivity(String name) {
	}

	public static void stopActivity() {
	}

	public static void finishActivity(String name) {
	}
}
