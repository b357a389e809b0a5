/*
 * Static helpers that read display metrics, external storage state and the app's version name from
 * the Android framework.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

/**
 * 设备相关工具：屏幕尺寸、单位换算、SD卡、版本号
 */
public class DeviceUtil {

	/** 屏幕密度，类加载时即从系统取得，无需另外设置 */
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	/**
	 * dip 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dipValue) {
		// Uses the density of the given Context's resources, not the static density field, which
		// comes from system resources.
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds: 3dip at density 1.5 is 4.5, plus 0.5 is 5.0,
		// giving 5 rather than 4.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * SD卡是否可用（已挂载）
	 */
	public static boolean isSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getAppVesionName(Context context) throws PackageManager.NameNotFoundException {
		// Flags 0 asks for no extra package data; an unknown package name surfaces as
		// NameNotFoundException to the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
