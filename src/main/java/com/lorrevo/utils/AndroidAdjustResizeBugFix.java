/*
 * Watches global layout of the activity's content frame. When the visible window area is more than
 * a quarter of the root height shorter than the content area, it sets the content's first child to
 * the visible height; otherwise it restores that child's original layout height. Listeners hear a
 * show or hide event only when keyboardShown changes. assistActivity must run after the content
 * view is set so the child exists, and destroyAndroidAdjustResizeBugFix removes the layout
 * listener and restores the height.
 */
package com.lorrevo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏下 adjustResize 不生效的修正：监听布局变化，软键盘弹出时把内容区高度缩到可见区域，
 * 收起时恢复，并通知软键盘的显示/隐藏。
 */
public class AndroidAdjustResizeBugFix {

	/** 软键盘显示/隐藏回调 */
	public interface OnAndroidAdjustResizeBugFixListener {
		/** 软键盘弹出 */
		void onAndroidAdjustResizeBugFixListenerShow();

		/** 软键盘收起 */
		void onAndroidAdjustResizeBugFixListenerHit();
	}

	private final View contentParent;
	private final View childOfContent;
	/**
	 * Captured once at construction, so every restore uses the height the child had at that time;
	 * MATCH_PARENT when there is no child or it has no params.
	 */
	private final int originalHeight;
	/**
	 * Starts at 0, so the first layout pass always goes on to measure.
	 */
	private int usableHeightPrevious;
	private boolean keyboardShown;
	private OnAndroidAdjustResizeBugFixListener listener;
	/**
	 * Kept in a field so the same listener instance can be removed on destroy.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public static AndroidAdjustResizeBugFix assistActivity(Activity activity) {
		return new AndroidAdjustResizeBugFix(activity);
	}

	private AndroidAdjustResizeBugFix(Activity activity) {
		contentParent = activity.findViewById(android.R.id.content);
		// Only the first child of android.R.id.content is resized; with no child this stays null
		// and setChildHeight does nothing.
		childOfContent = contentParent instanceof ViewGroup && ((ViewGroup) contentParent).getChildCount() > 0
				? ((ViewGroup) contentParent).getChildAt(0) : null;
		originalHeight = childOfContent != null && childOfContent.getLayoutParams() != null
				? childOfContent.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		};
		if (contentParent != null) {
			contentParent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	public void setOnAndroidAdjustResizeBugFixListener(OnAndroidAdjustResizeBugFixListener listener) {
		this.listener = listener;
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// Skips layout passes where the visible height is unchanged, so the height change made
		// below does not start a repeating loop of work.
		if (usableHeightNow == usableHeightPrevious) {
			return;
		}
		usableHeightPrevious = usableHeightNow;
		int fullHeight = contentParent.getRootView().getHeight();
		int[] location = new int[2];
		contentParent.getLocationOnScreen(location);
		// Height from the top of the content to the bottom of the root view.
		int contentHeight = fullHeight - location[1];
		int heightDifference = contentHeight - usableHeightNow;
		// Example: root 2000 px and content top at 100 give contentHeight 1900; a keyboard that
		// leaves the visible bottom at 1200 gives usable 1100 and a difference of 800, which is
		// over 500, so the keyboard counts as shown. With no keyboard the difference is near 0.
		if (heightDifference > fullHeight / 4) {
			// 软键盘弹出：内容区缩到可见高度
			setChildHeight(usableHeightNow);
			if (!keyboardShown) {
				keyboardShown = true;
				if (listener != null) {
					listener.onAndroidAdjustResizeBugFixListenerShow();
				}
			}
		} else {
			// 软键盘收起：恢复原高度
			setChildHeight(originalHeight);
			if (keyboardShown) {
				keyboardShown = false;
				if (listener != null) {
					listener.onAndroidAdjustResizeBugFixListenerHit();
				}
			}
		}
	}

	/** 内容区在屏幕可见范围内的高度 */
	private int computeUsableHeight() {
		Rect r = new Rect();
		contentParent.getWindowVisibleDisplayFrame(r);
		int[] location = new int[2];
		contentParent.getLocationOnScreen(location);
		// Visible frame bottom minus the content's top on screen, so any bar above the content is
		// not counted.
		return r.bottom - location[1];
	}

	private void setChildHeight(int height) {
		if (childOfContent == null) {
			return;
		}
		ViewGroup.LayoutParams lp = childOfContent.getLayoutParams();
		// A new params object is built only when the child has none.
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		// Params are set only on a real change, so a pass with the same height does not request
		// another layout.
		if (lp.height != height) {
			lp.height = height;
			childOfContent.setLayoutParams(lp);
		}
	}

	/**
	 * 停止监听并恢复内容区高度（页面销毁时调用）
	 */
	public void destroyAndroidAdjustResizeBugFix() {
		if (contentParent != null) {
			contentParent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
		setChildHeight(originalHeight);
		listener = null;
	}
}
