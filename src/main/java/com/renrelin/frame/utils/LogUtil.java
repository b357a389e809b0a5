/*
 * Forwards error, info, debug and warning messages to android.util.Log only while isDebug is true,
 * using "LogUtil" for a null tag and String.valueOf so a null message prints as "null".
 */
package com.renrelin.frame.utils;

import android.util.Log;

/**
 * 日志工具，包装 android.util.Log；消息为 null 时也可以安全调用
 */
public class LogUtil {

	/** 是否输出日志 */
	public static boolean isDebug = true;

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebug) {
			Log.w(tagOf(tag), String.valueOf(msg), tr);
		}
	}

	private static String tagOf(String tag) {
		return tag == null ? "LogUtil" : tag;
	}
}
