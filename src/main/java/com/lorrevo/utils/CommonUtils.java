/*
 * Two small checks: whether a connected network exists, and whether a string is blank.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用工具
 */
public class CommonUtils {

	/**
	 * 当前是否有可用（已连接）的网络
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null context, a missing manager or no active network all give false, and so does a
		// network that exists but is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 字符串是否为空：null、空串或只有空白
	 */
	public static boolean isNull(String str) {
		// Trimmed first, so a string of spaces counts as null.
		return str == null || str.trim().length() == 0;
	}
}
