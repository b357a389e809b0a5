/*
 * Reports whether a given client app is installed by asking the package manager for its package
 * info. A null context or a NameNotFoundException counts as not installed.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查分享用的客户端是否已安装
 */
public class IsintallUtil {

	/**
	 * 微信是否已安装
	 */
	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	/**
	 * QQ（或QQ轻聊版）是否已安装
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Either package name counts as installed; the second name is checked only when the first
		// is missing.
		return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.qqlite");
	}

	private static boolean isInstalled(Context context, String packageName) {
		if (context == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
