/*
 * Reports whether this app may post notifications. On API 24 and up it reads NotificationManager;
 * on API 19 to 23 it reads AppOpsManager through reflection. Whenever the answer cannot be found
 * it returns true, so a failed check never shows up as notifications being off.
 */
package com.lorrevo.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 通知权限工具
 */
public class NotificationsUtils {

	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

	/**
	 * 本应用的通知是否已打开
	 */
	public static boolean isNotificationEnabled(Context context) {
		if (context == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= 24) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A missing manager counts as enabled.
			return nm == null || nm.areNotificationsEnabled();
		}
		if (Build.VERSION.SDK_INT >= 19) {
			// 7.0 以前只能通过 AppOpsManager 查询
			try {
				AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				// checkOpNoThrow and the OP_POST_NOTIFICATION constant are looked up by name at
				// runtime; any reflection failure goes to the catch below and returns true.
				Method checkOp = AppOpsManager.class.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
				int op = (Integer) AppOpsManager.class.getDeclaredField(OP_POST_NOTIFICATION).get(null);
				int mode = (Integer) checkOp.invoke(appOps, op, appInfo.uid, context.getPackageName());
				// Only MODE_ALLOWED counts as enabled; ignored, errored and default modes all
				// return false.
				return mode == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				return true;
			}
		}
		return true;
	}
}
