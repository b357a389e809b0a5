/*
 * A horizontal scroll container whose single child row holds the menu, then the content. onMeasure
 * sizes both. Scroll offset 0 shows the menu and offset mMenuWidth shows the content; onLayout and
 * openMenu/closeMenu move between those two offsets according to isOpen. Touch scrolling and
 * focus-driven scrolling are switched off, so only those methods move it.
 */
package com.lorrevo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lorrevo.R;

/**
 * 侧滑菜单：唯一的子控件是一个横向 LinearLayout，第一个孩子是菜单，第二个是内容。
 * 菜单宽度 = 控件宽度 - rightPadding，内容宽度 = 控件宽度。
 * 菜单只由 openMenu()/closeMenu() 平滑移动（页面自己负责点击露出的内容区时关闭菜单），
 * 不响应手指拖动，触摸都交给菜单和内容。
 */
public class SlidingMenu extends HorizontalScrollView {

	/** 菜单打开时内容露出的宽度 */
	private int mMenuRightPadding;
	private int mMenuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyle, 0);
			// The layout attribute overrides the 60dp default.
			mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding, mMenuRightPadding);
			a.recycle();
		}
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && getChildCount() > 0) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			// Widths are written into the children's layout params before super.onMeasure, so the
			// scroll view measures the children at these sizes. Width 1080 with a 180px right
			// padding gives a 900px menu, 1080px of content and a closed scroll offset of 900.
			if (wrapper.getChildCount() >= 2) {
				mMenuWidth = Math.max(0, width - mMenuRightPadding);
				wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
				wrapper.getChildAt(1).getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a layout that changed size or position reapplies the offset, so the first layout
		// and any size change follow isOpen.
		if (changed) {
			// 按当前状态摆放：关闭时菜单移出屏幕
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单只由 openMenu()/closeMenu() 移动，触摸全部交给菜单和内容
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here as well means a drag that reaches this view does not scroll it.
		return false;
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// 子控件获得焦点时不自动滚动，菜单位置只随打开/关闭变化
		return 0;
	}

	/**
	 * 菜单是否打开
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		// The flag is set before the animation starts, so isOpen reports the target state while
		// the menu is still moving.
		isOpen = true;
		smoothScrollTo(0, 0);
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		isOpen = false;
		smoothScrollTo(mMenuWidth, 0);
	}
}
