/*
 * Draws a vertical picker. A detached LinearLayout holds views for the current item and a few
 * neighbours from the adapter, and onDraw translates it so the current item sits between two lines
 * in the middle, shifted by scrollingOffset. Touch drags and Scroller flings both feed doScroll,
 * which moves the offset and steps currentItem each time the offset passes half a row, notifying
 * listeners. When motion ends, justify animates the offset back to zero. Adapter changes,
 * visible-count changes and new current items clear itemsValid, so the next measure or draw
 * rebuilds the item views.
 */
package com.lorrevo.activitys.myaccount.wheelview;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lorrevo.activitys.myaccount.wheelview.adapter.WheelViewAdapter;

/**
 * 滚轮控件：显示适配器提供的各项，当前项在中间。上下拖动或快速滑动切换当前项，
 * 停下后对齐到最近一项；当前项每次改变都通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/**
	 * Used when setVisibleItems receives zero or a negative count.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Fallback row height in dp, used until the first built row has a measured height.
	 */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
	/**
	 * Length of the snap-back animation in milliseconds, passed to Scroller.startScroll.
	 */
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	/**
	 * Adapter index of the centred row. setCurrentItem, doScroll and invalidateWheel keep it
	 * between 0 and the last index, and it is 0 when the wheel is empty.
	 */
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	/** 相对当前项的滚动偏移（像素，向下为正） */
	private int scrollingOffset;

	/** 用来放置并测量各项的布局（不挂到窗口上，只用于绘制） */
	private final LinearLayout itemsLayout;
	/**
	 * Adapter index of itemsLayout's first child. It can be negative, because slots before index 0
	 * are filled with empty items.
	 */
	private int firstItem;
	/**
	 * Views detached by buildItems, offered back to the adapter as cachedView so it can reuse
	 * them.
	 */
	private final LinkedList<View> recycledItems = new LinkedList<View>();
	/**
	 * False means itemsLayout no longer matches currentItem, the adapter or visibleItems, so it
	 * must be rebuilt before the next measure or draw.
	 */
	private boolean itemsValid;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * Last Scroller y seen by computeScroll. It is reset to 0 before each fling or snap-back, so
	 * only the change since the previous frame is applied.
	 */
	private int lastScrollerY;
	/**
	 * True while the Scroller runs a snap-back rather than a fling, so that reaching an end during
	 * it does not restart justify.
	 */
	private boolean justifying;
	/** 手指按在滚轮上 */
	private boolean touching;
	private float lastTouchY;

	private final Paint linePaint = new Paint();
	/**
	 * Fade bands drawn over the rows above and below the centre row; onDraw sets their bounds on
	 * every frame.
	 */
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	/**
	 * Any adapter change resets the offset and clamps currentItem through invalidateWheel, and no
	 * listener is called for that clamp.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		// Fling thresholds come from the platform's scaled configuration, so they follow screen
		// density.
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		linePaint.setColor(0xFFCCCCCC);
		// The line is about 1 dp wide and never thinner than 1 px; at density 2 it is 2 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/**
	 * 设置适配器；当前项超出新数据范围时移到最后一项（不通知监听）
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Detach from the old adapter first, so its later changes no longer reset this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Stops any fling or snap-back that was moving through the old data.
		stopScrolling();
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，下标变化时通知监听；超出范围的下标忽略
	 */
	public void setCurrentItem(int index) {
		// With no adapter the count is 0, so every index is rejected.
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		// Cancelling motion and clearing the offset makes the new item appear centred at once,
		// instead of finishing a fling from the old position.
		stopScrolling();
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	/**
	 * 可见的项数（决定默认高度）
	 */
	public void setVisibleItems(int count) {
		// The count sets both the default height and how many neighbours are built, so this needs
		// a relayout as well as a rebuild.
		visibleItems = count > 0 ? count : DEFAULT_VISIBLE_ITEMS;
		itemsValid = false;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		// Returns early for the same index, so listeners only ever see real changes and receive
		// the old and new indexes.
		int old = currentItem;
		if (index == old) {
			return;
		}
		currentItem = index;
		itemsValid = false;
		// Iterates over a copy, so a listener that adds listeners inside onChanged does not break
		// the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void invalidateWheel() {
		int count = getItemsCount();
		// For example, with currentItem 7 and a new adapter of 5 items, currentItem becomes 4;
		// with 0 items it becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		itemsValid = false;
		requestLayout();
		invalidate();
	}

	// ---------------------------------------------------------------- 各项视图

	/**
	 * 重建当前项上下各 visibleItems/2+1 项的视图并测量
	 */
	private void buildItems(int width) {
		// Skips the rebuild only when nothing changed and the width is the same, because a
		// different width changes how rows measure.
		if (itemsValid && itemsLayout.getMeasuredWidth() == width) {
			return;
		}
		// Children are queued from last to first, and poll hands them back in that order for
		// reuse.
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			recycledItems.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		// For example, with 5 visible items half is 3, so indexes currentItem-3 through
		// currentItem+3 are built. That is 7 rows: one beyond the visible rows on each side, ready
		// while scrolling.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		if (viewAdapter != null) {
			int count = getItemsCount();
			for (int i = firstItem; i <= currentItem + half; i++) {
				View cached = recycledItems.poll();
				// Slots outside the adapter range get an empty item, so there is still one child
				// per slot and the draw offset arithmetic holds.
				View view = (i >= 0 && i < count) ? viewAdapter.getItem(i, cached, itemsLayout)
						: viewAdapter.getEmptyItem(cached, itemsLayout);
				// Keeps one child per slot even when the adapter returns null.
				if (view == null) {
					view = new View(getContext());
				}
				itemsLayout.addView(view);
			}
		}
		// A width of 0 measures the rows at their natural width; onMeasure uses this to find a
		// wrap_content width.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The height is unspecified so each row takes its preferred height, and layout positions
		// the rows so that draw can paint them.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		itemsValid = true;
	}

	private int getItemHeight() {
		// The first built row's height is used for every row. The dp fallback applies before any
		// row exists or while that row measures 0; at density 3 the fallback is 108 px.
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			return itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	// ---------------------------------------------------------------- 测量与绘制

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			// For a non-exact width, first build at natural width to find the widest row, then
			// mark the items stale again so the build below uses the final width.
			itemsValid = false;
			buildItems(0);
			width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
					widthMeasureSpec);
			itemsValid = false;
		}
		buildItems(width - getPaddingLeft() - getPaddingRight());
		// For example, a 108 px row with 5 visible items and no padding asks for 540 px, within
		// the parent's limit.
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Rebuilds here as well, in case the data changed after the last measure; when nothing
		// changed this returns at once.
		buildItems(width);
		int itemHeight = getItemHeight();
		int height = getHeight();
		// Top of the centre row; with a height of 540 and a 108 px row this is 216.
		int centerTop = (height - itemHeight) / 2;

		if (getItemsCount() > 0) {
			// 第 firstItem 项画在：中间项顶部 - (currentItem - firstItem) 项 + 偏移
			canvas.save();
			// For example, with currentItem 5, firstItem 2, a 108 px row, centreTop 216 and offset
			// 0, the first child is drawn at 216 - 3*108 = -108. That puts item 5, the fourth
			// child, at 216.
			int top = centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset;
			canvas.translate(getPaddingLeft(), top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}

		// 上下渐隐
		int shadowHeight = Math.max(0, centerTop);
		// The bands cover everything above and below the centre row.
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, getWidth(), height);
		bottomShadow.draw(canvas);

		// 当前项上下两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		// These two lines mark the centre row's top and bottom edges.
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	// ---------------------------------------------------------------- 滚动

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the parent handle the gesture when the wheel is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			touching = true;
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops parents such as a ScrollView from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is truncated to whole pixels. Because lastTouchY moves only by the applied
			// delta, the fraction carries over to the next event.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// Velocity is in pixels per second, capped at the platform maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A fast release flings with open bounds, so doScroll decides where it stops; a slow
			// release snaps to the nearest row.
			if (Math.abs(velocity) > minFlingVelocity) {
				justifying = false;
				lastScrollerY = 0;
				// The bounds are wide enough that a fling ends only by friction or by reaching the
				// first or last item.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Feeds doScroll only the Scroller's movement since the last frame.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			// If a fling hits an end, stop it and snap back; during a snap-back the clamped result
			// is ignored.
			if (delta != 0 && !doScroll(delta) && !justifying) {
				// 已到首项或末项，停止惯性滚动
				scroller.forceFinished(true);
				justify();
				return;
			}
			postInvalidateOnAnimation();
		} else if (!justifying && !touching && scrollingOffset != 0) {
			// A fling that ended without hitting an end can leave a partial offset, which is
			// snapped away here.
			justify();
		} else {
			// Nothing is pending, so clear justifying once the snap-back has finished.
			justifying = false;
		}
	}

	/**
	 * 按像素滚动，越过半项时切换当前项。
	 * @return 是否还能继续滚动（未被首项或末项挡住）
	 */
	private boolean doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// For example, with a 108 px row, offset 40 and delta 30, the offset reaches 70 > 54, so
		// it becomes -38 and the previous item becomes current. The loops handle a delta that
		// spans several rows.
		while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			scrollingOffset -= itemHeight;
			changeCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
			scrollingOffset += itemHeight;
			changeCurrentItem(currentItem + 1);
		}
		boolean free = true;
		// 首尾最多拉出半项
		if (scrollingOffset > itemHeight / 2) {
			// Returning false here is what makes computeScroll stop a fling at either end.
			scrollingOffset = itemHeight / 2;
			free = false;
		} else if (scrollingOffset < -itemHeight / 2) {
			scrollingOffset = -itemHeight / 2;
			free = false;
		}
		invalidate();
		return free;
	}

	/**
	 * 把偏移滚回 0，使当前项居中
	 */
	private void justify() {
		// Called once motion stops; leaves the wheel idle when it is already centred.
		if (scrollingOffset == 0) {
			justifying = false;
			return;
		}
		justifying = true;
		lastScrollerY = 0;
		// Scrolls by -scrollingOffset, so the deltas fed to doScroll add up to cancelling the
		// offset exactly.
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		postInvalidateOnAnimation();
	}

	private void stopScrolling() {
		// Cancels a fling or snap-back but leaves the offset alone: ACTION_DOWN relies on this to
		// keep dragging from the current spot, and other callers reset the offset themselves.
		scroller.forceFinished(true);
		justifying = false;
	}
}
