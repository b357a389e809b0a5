/*
 * A WebView that forwards every scroll change to one listener. It first reports onPageTop when
 * scrolled to the top, or onPageEnd when the visible bottom reaches the scaled content height.
 */
package com.lorrevo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的WebView：滚动时回调 onScrollChanged，滚到顶部回调 onPageTop，滚到底部回调 onPageEnd。
 */
public class ScrollWebView extends WebView {

	private OnScrollChangeListener mOnScrollChangeListener;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.mOnScrollChangeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangeListener == null) {
			return;
		}
		// 网页内容高度（按当前缩放）
		float contentHeight = getContentHeight() * getScale();
		float bottom = getHeight() + getScrollY();
		// Top takes precedence over end, so content shorter than the view reports only onPageTop.
		// End is matched within 1 pixel because the scaled height is fractional.
		if (getScrollY() == 0) {
			mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
		} else if (contentHeight > 0 && Math.abs(contentHeight - bottom) < 1) {
			mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
		}
		mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 滚动监听
	 */
	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onPageTop(int l, int t, int oldl, int oldt);

		void onPageEnd(int l, int t, int oldl, int oldt);
	}
}
