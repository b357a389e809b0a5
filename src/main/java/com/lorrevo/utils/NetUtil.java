/*
 * Maps the active network to one of three codes: none, Wi-Fi, or any other connected network.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtil {

	/** 没有网络 */
	public static final int NETWORN_NONE = 0;
	/** WIFI */
	public static final int NETWORN_WIFI = 1;
	/** 移动网络 */
	public static final int NETWORN_MOBILE = 2;

	/**
	 * 当前网络状态：0 无网络，1 WIFI，2 移动网络（其他已连接的网络也按2算）
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkState(Context context) {
		if (context == null) {
			return NETWORN_NONE;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORN_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORN_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORN_WIFI;
		}
		// Any other connected type, such as mobile or Ethernet, returns 2.
		return NETWORN_MOBILE;
	}
}
