/*
 * Paints behind a translucent status bar and navigation bar by adding plain colored views to the
 * window's decor view. The constructor decides once which bars apply. It reads the window's
 * translucent flags and the system's internal bar sizes, then creates or reuses one view per bar,
 * hidden and in the default color. The two enable methods then show or hide those views and
 * setTintColor recolors them. The window flags must already be set when the manager is built;
 * flags added later are not seen.
 */
package com.lorrevo;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏/导航栏着色：在窗口的 DecorView 上叠一块与状态栏（导航栏）同样大小的纯色View。
 * 只有窗口设置了 FLAG_TRANSLUCENT_STATUS（FLAG_TRANSLUCENT_NAVIGATION）时才需要、也才会显示。
 */
public class SystemBarTintManager {

	/** 默认着色：半透明黑 */
	public static final int DEFAULT_TINT_COLOR = 0x99000000;

	/**
	 * Tags mark the added views so that a later manager on the same window finds them with
	 * findViewWithTag instead of adding a second copy.
	 */
	private static final String STATUS_TAG = "SystemBarTintManager.status";
	private static final String NAVIGATION_TAG = "SystemBarTintManager.navigation";

	private boolean mStatusBarAvailable;
	private boolean mNavBarAvailable;
	private View mStatusBarTintView;
	private View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

		// Both flags stay false below API 19, so no view is added there and the enable and color
		// methods find nothing to change.
		if (Build.VERSION.SDK_INT >= 19) {
			int flags = win.getAttributes().flags;
			mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
			mNavBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
		}

		Resources res = activity.getResources();
		int statusBarHeight = getInternalDimension(res, "status_bar_height");
		boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// The navigation bar is taken to be at the bottom in portrait or when the smallest screen
		// width is at least 600dp, and on the right otherwise. A 360dp phone in landscape uses
		// navigation_bar_width at the right edge; a 600dp tablet in landscape uses
		// navigation_bar_height_landscape at the bottom.
		boolean navAtBottom = portrait || res.getConfiguration().smallestScreenWidthDp >= 600;
		int navBarSize = navAtBottom
				? getInternalDimension(res, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape")
				: getInternalDimension(res, "navigation_bar_width");
		// Drops the navigation tint when the system reports no navigation bar, the flag resource
		// is missing, or the size resolves to 0, even if the translucent flag is set.
		if (!hasNavBar(res) || navBarSize <= 0) {
			mNavBarAvailable = false;
		}

		if (mStatusBarAvailable) {
			mStatusBarTintView = findOrAdd(activity, decorViewGroup, STATUS_TAG,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight, Gravity.TOP));
		}
		if (mNavBarAvailable) {
			FrameLayout.LayoutParams params;
			if (navAtBottom) {
				params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navBarSize, Gravity.BOTTOM);
			} else {
				params = new FrameLayout.LayoutParams(navBarSize, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
			}
			mNavBarTintView = findOrAdd(activity, decorViewGroup, NAVIGATION_TAG, params);
		}
	}

	/**
	 * 同一窗口重复创建时复用已加上的着色View
	 */
	private static View findOrAdd(Activity activity, ViewGroup decor, String tag, FrameLayout.LayoutParams params) {
		// Reusing by tag keeps repeated construction on the same window from stacking views; a
		// reused view keeps its current color and visibility and only gets new layout params.
		View view = decor.findViewWithTag(tag);
		if (view == null) {
			view = new View(activity);
			view.setTag(tag);
			view.setBackgroundColor(DEFAULT_TINT_COLOR);
			// New views start hidden; nothing shows until the matching enable method is called.
			view.setVisibility(View.GONE);
			decor.addView(view, params);
		} else {
			// Fresh params matter when the orientation changed, since the navigation view may move
			// between the bottom and the right edge.
			view.setLayoutParams(params);
		}
		return view;
	}

	/**
	 * 是否显示状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		// Does nothing when the constructor judged the bar unavailable.
		if (mStatusBarAvailable && mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 是否显示导航栏着色
	 */
	public void setNavigationBarTintEnabled(boolean enabled) {
		if (mNavBarAvailable && mNavBarTintView != null) {
			mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 同时设置状态栏和导航栏的着色
	 */
	public void setTintColor(int color) {
		// Colors whichever views exist, visible or not, so a color set while hidden shows once the
		// view is enabled.
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundColor(color);
		}
		if (mNavBarTintView != null) {
			mNavBarTintView.setBackgroundColor(color);
		}
	}

	private static int getInternalDimension(Resources res, String key) {
		// getIdentifier returns 0 for an unknown name, so a missing dimen gives size 0 rather than
		// an exception.
		int resourceId = res.getIdentifier(key, "dimen", "android");
		if (resourceId > 0) {
			try {
				return res.getDimensionPixelSize(resourceId);
			} catch (Resources.NotFoundException e) {
				return 0;
			}
		}
		return 0;
	}

	private static boolean hasNavBar(Resources res) {
		// A missing or unreadable config_showNavigationBar counts as no navigation bar.
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (resourceId > 0) {
			try {
				return res.getBoolean(resourceId);
			} catch (Resources.NotFoundException e) {
				return false;
			}
		}
		return false;
	}
}
