/*
 * A SwipeRefreshLayout that marks a gesture as declined once it moves more than the touch slop
 * sideways and further sideways than vertically. It then returns false on every later move until
 * the next DOWN, which leaves the gesture to the child.
 */
package com.lorrevo.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 只响应竖直方向拖动的下拉刷新布局：一次手势中若先横向滑动，则整次手势都交给子控件
 * （例如购物车列表的左滑删除），不触发下拉刷新。
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 本次手势已判定为横向滑动 */
	private boolean mDeclined;

	public VerticalSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDeclined = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDeclined) {
				return false;
			}
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// With a slop of 24, dx 30 and dy 10 declines, while dx 30 and dy 40 still goes to the
			// refresh logic.
			if (dx > mTouchSlop && dx > dy) {
				mDeclined = true;
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
