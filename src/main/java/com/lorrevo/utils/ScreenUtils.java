/*
 * Reads display sizes and densities from the context's resources; callers must pass a non-null
 * context or activity.
 */
package com.lorrevo.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（px，不含导航栏）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dip 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so positive values round to the nearest pixel: 10 dp at
		// density 2.75 is 27.5 + 0.5, which gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 状态栏高度（px），取不到时为0
	 */
	public static int getStatusHeight(Context context) {
		// Looks up the system dimension by name; a result of 0 means it was not found.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * 屏幕真实高度（px，包含导航栏等系统装饰）
	 */
	public static int getDpi(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes system decorations, unlike the display metrics used by
		// getScreenHeight.
		display.getRealMetrics(dm);
		return dm.heightPixels;
	}
}
