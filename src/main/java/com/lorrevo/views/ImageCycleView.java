/*
 * Shows a carousel of images. setImageResources copies the URL list, rebuilds one indicator dot
 * per image and installs a fresh pager adapter; its pages load each URL through ImageLoader and
 * report clicks to the listener. Auto-advance is a self-reposting Runnable on a main-thread
 * Handler. It is posted only while the view is attached, auto-cycle is on and there is more than
 * one image. It is cancelled on touch-down, on detach and before new images are set. Page changes
 * from swipes and from the timer both reach showIndicator through onPageSelected.
 */
package com.lorrevo.views;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrevo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告/商品图片轮播控件：ViewPager 显示图片，下方圆点指示当前页，点击图片回调
 * ImageCycleViewListener；可选自动轮播（手指按住时暂停）。
 * 布局 ad_cycle_view：ViewPager adv_pager + 圆点容器 LinearLayout viewGroup。
 */
public class ImageCycleView extends LinearLayout {

	/** 自动轮播间隔 */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mIndicatorGroup;
	private ImageView[] mIndicators;
	private final ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
	/** 首页样式的圆点 */
	private boolean isHomePage = true;
	private boolean isAutoCycle;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Each run moves one page on and reposts itself, so the chain continues until it is removed or
	 * the list has one image or fewer. Wrapping from the last page to page 0 jumps without
	 * animation: with 3 images, page 2 goes straight to page 0.
	 */
	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageUrls.size() > 1) {
				int next = (mViewPager.getCurrentItem() + 1) % mImageUrls.size();
				mViewPager.setCurrentItem(next, next != 0);
				mHandler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mViewPager = (ViewPager) findViewById(R.id.adv_pager);
		mIndicatorGroup = (LinearLayout) findViewById(R.id.viewGroup);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	/**
	 * 是否首页（首页与商品详情使用不同的圆点图片）
	 */
	public void setHomePage(boolean isHomePage) {
		this.isHomePage = isHomePage;
		// Before the first setImageResources there are no dots to redraw.
		if (mIndicators != null) {
			showIndicator(mViewPager.getCurrentItem());
		}
	}

	/**
	 * 设置要显示的图片
	 * @param imageUrls 图片地址
	 * @param listener 点击监听
	 * @param autoCycle 是否自动轮播
	 * @param scaleType 图片缩放方式
	 */
	public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener,
			boolean autoCycle, ImageView.ScaleType scaleType) {
		// Stopping first keeps the old task from firing against the new list. The URLs are copied,
		// so later changes to the caller's list do not reach the adapter.
		stopImageCycle();
		mImageUrls.clear();
		if (imageUrls != null) {
			mImageUrls.addAll(imageUrls);
		}
		mListener = listener;
		isAutoCycle = autoCycle;
		if (scaleType != null) {
			mScaleType = scaleType;
		}

		// 圆点（只有一张图时不显示）
		mIndicatorGroup.removeAllViews();
		mIndicators = new ImageView[mImageUrls.size()];
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mIndicators.length; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			dot.setLayoutParams(lp);
			mIndicators[i] = dot;
			mIndicatorGroup.addView(dot);
		}
		mIndicatorGroup.setVisibility(mIndicators.length > 1 ? View.VISIBLE : View.GONE);

		// A new adapter on each call makes the pager drop its old pages and rebuild them from the
		// copied list.
		mViewPager.setAdapter(new ImageCycleAdapter());
		mViewPager.setCurrentItem(0, false);
		showIndicator(0);
		startImageCycle();
	}

	private void showIndicator(int position) {
		int selected = isHomePage ? R.drawable.baner_icon_hover : R.drawable.baner_icon2_hover;
		int normal = isHomePage ? R.drawable.baner_icon_normal : R.drawable.baner_icon2_normal;
		for (int i = 0; i < mIndicators.length; i++) {
			mIndicators[i].setImageResource(i == position ? selected : normal);
		}
	}

	/**
	 * 开始自动轮播
	 */
	private void startImageCycle() {
		// Removing first keeps at most one task pending, since this runs on every attach and every
		// touch release. The window-token check means nothing is posted before attach;
		// onAttachedToWindow starts the cycle then.
		mHandler.removeCallbacks(mCycleTask);
		if (isAutoCycle && mImageUrls.size() > 1 && getWindowToken() != null) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	/**
	 * 停止自动轮播
	 */
	private void stopImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停轮播，抬起后继续
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Masking drops the pointer-index bits, so the action compares against the plain
		// constants.
		if (action == MotionEvent.ACTION_DOWN) {
			stopImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending task so no page changes run while the view is detached.
		stopImageCycle();
		super.onDetachedFromWindow();
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is a new ImageView that is added to the container and returned as its own
			// key. isViewFromObject matches that key by identity, and destroyItem removes it.
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(mScaleType);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// position is captured when the page is built and is the index into
						// mImageUrls.
						mListener.onImageClick(position, v);
					}
				}
			});
			ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 图片点击监听
	 */
	public interface ImageCycleViewListener {
		/**
		 * @param position 图片下标
		 * @param imageView 被点击的图片
		 */
		void onImageClick(int position, View imageView);
	}
}
