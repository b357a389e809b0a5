/*
 * Wraps ViewPager touch handling so that an IllegalArgumentException from either the intercept
 * path or the touch path is swallowed and reported as not handled.
 */
package com.lorrevo.activitys.productdetail.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片放大页用的 ViewPager。
 * PhotoView 缩放时多点触控的指针会与 ViewPager 的拖动状态不一致，
 * ViewPager 在 onInterceptTouchEvent 中会抛出 IllegalArgumentException（pointerIndex out of range），
 * 这里吞掉该异常，不拦截这次事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// False means the pager does not take this event, so child views keep receiving it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The failing event is dropped as unconsumed; other exception types still propagate.
			return false;
		}
	}
}
