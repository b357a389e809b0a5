/*
 * A vertical wheel picker drawn by hand. scrollPos, in pixels with row i centred at i*unitHeight,
 * is the only position state, and selected is derived from it by rounding. Dragging moves
 * scrollPos through scrollTo; release either starts a Scroller fling or snaps. computeScroll
 * drives the Scroller each frame and uses the mode field to move from fling to snap and from snap
 * to finishSelect. selecting fires from scrollTo whenever the rounded index changes, and endSelect
 * fires once the position settles. setData and setDefault fire neither.
 */
package com.lorrevo.views;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lorrevo.R;

/**
 * 滚轮选择器：上下拖动或快速滑动选择一项，停下后自动对齐到最近的一项。
 * 滚动中选中项变化时回调 selecting，停稳后回调 endSelect。
 * 样式属性见 R.styleable.NumberPicker（文字颜色/大小、每项高度、显示项数、分隔线颜色、
 * 上下遮罩高度、noEmpty 不停在空项上、isEnable 是否可滚动）。
 */
public class ScrollerNumberPicker extends View {

	/**
	 * IDLE means no animation is running. FLING means the Scroller is flinging and a snap follows.
	 * SNAP means the Scroller is aligning and finishSelect follows.
	 */
	private static final int MODE_IDLE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_SNAP = 2;

	private ArrayList<String> dataList = new ArrayList<String>();
	/** 当前选中下标 */
	private int selected;
	/** 滚动位置：第 i 项居中时为 i * unitHeight */
	private float scrollPos;

	private int normalTextColor;
	private float normalTextSize;
	private int selectedTextColor;
	private float selectedTextSize;
	private int unitHeight;
	private int itemNumber;
	private int lineColor;
	private float maskHeight;
	private boolean noEmpty;
	private boolean isEnable;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint maskPaint = new Paint();
	private Shader topMask;
	private Shader bottomMask;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private int mode = MODE_IDLE;
	private float lastY;
	/** 上次通知 selecting 的下标 */
	private int lastNotified = -1;

	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float dp = getResources().getDisplayMetrics().density;
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker, defStyle, 0);
		normalTextColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xFF999999);
		normalTextSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * sp);
		selectedTextColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xFF333333);
		selectedTextSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 16 * sp);
		unitHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_unitHight, (int) (40 * dp));
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xFFCCCCCC);
		maskHeight = a.getDimension(R.styleable.NumberPicker_maskHight, unitHeight);
		noEmpty = a.getBoolean(R.styleable.NumberPicker_noEmpty, false);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();
		// A zero or negative row height or row count is replaced, so indexAt never divides by zero
		// and the measured height is never zero.
		if (unitHeight <= 0) {
			unitHeight = (int) (40 * dp);
		}
		if (itemNumber <= 0) {
			itemNumber = 5;
		}

		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(Math.max(1, dp));

		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * 设置数据，选中第一项
	 */
	public void setData(ArrayList<String> data) {
		scroller.forceFinished(true);
		mode = MODE_IDLE;
		// The list is copied, so later changes to the caller's list do not reach the picker.
		// lastNotified -1 makes the first scrollTo report selecting even for index 0.
		dataList = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
		selected = 0;
		scrollPos = 0;
		lastNotified = -1;
		invalidate();
	}

	/**
	 * 设置选中项（不回调监听）
	 */
	public void setDefault(int index) {
		if (dataList.isEmpty()) {
			return;
		}
		scroller.forceFinished(true);
		mode = MODE_IDLE;
		// The index is clamped to the list: index 10 with 4 items selects 3, at scrollPos
		// 3*unitHeight. Setting lastNotified keeps scrolling from re-reporting this index.
		selected = Math.max(0, Math.min(index, dataList.size() - 1));
		scrollPos = selected * unitHeight;
		lastNotified = selected;
		invalidate();
	}

	/** 选中项下标 */
	public int getSelected() {
		return selected;
	}

	/** 选中项文字，没有数据时为 "" */
	public String getSelectedText() {
		if (selected < 0 || selected >= dataList.size() || dataList.get(selected) == null) {
			return "";
		}
		return dataList.get(selected);
	}

	/** 数据条数 */
	public int getListSize() {
		return dataList.size();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.onSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The preferred height is itemNumber rows plus padding; 5 rows of 40dp give 200dp.
		// resolveSize keeps within the parent's limits.
		int height = resolveSize(unitHeight * itemNumber + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradients depend on the view height, so they are rebuilt here. With maskHeight 0
		// they stay null and onDraw skips the masks.
		if (maskHeight > 0) {
			topMask = new LinearGradient(0, 0, 0, maskHeight, 0xF0FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
			bottomMask = new LinearGradient(0, h - maskHeight, 0, h, 0x00FFFFFF, 0xF0FFFFFF, Shader.TileMode.CLAMP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float centerY = height / 2f;
		float centerX = width / 2f;
		// The row nearest the centre gets the selected colour and size.
		int current = indexAt(scrollPos);

		// 文字：可见范围内的每一项
		int first = (int) Math.floor((scrollPos - centerY) / unitHeight);
		// first and last cover half the height above and below the centre. With height 200,
		// unitHeight 40 and scrollPos 80, first is -1 (clamped to 0), last is 5, and row 2 is
		// centred at 100+80-80 = 100.
		int last = (int) Math.ceil((scrollPos + centerY) / unitHeight);
		for (int i = Math.max(0, first); i <= last && i < dataList.size(); i++) {
			String text = dataList.get(i) == null ? "" : dataList.get(i);
			float itemCenter = centerY + i * unitHeight - scrollPos;
			if (i == current) {
				textPaint.setColor(selectedTextColor);
				textPaint.setTextSize(selectedTextSize);
			} else {
				textPaint.setColor(normalTextColor);
				textPaint.setTextSize(normalTextSize);
			}
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Moving the baseline by half of ascent plus descent centres the glyphs vertically on
			// itemCenter.
			float baseline = itemCenter - (fm.ascent + fm.descent) / 2;
			canvas.drawText(ellipsize(text, width - getPaddingLeft() - getPaddingRight()), centerX, baseline, textPaint);
		}

		// 选中框上下两条分隔线
		float top = centerY - unitHeight / 2f;
		float bottom = centerY + unitHeight / 2f;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);

		// 上下渐隐遮罩
		if (topMask != null) {
			maskPaint.setShader(topMask);
			canvas.drawRect(0, 0, width, maskHeight, maskPaint);
			maskPaint.setShader(bottomMask);
			canvas.drawRect(0, height - maskHeight, width, height, maskPaint);
		}
	}

	/**
	 * 文字过长时截断加省略号
	 */
	private String ellipsize(String text, int maxWidth) {
		if (maxWidth <= 0 || textPaint.measureText(text) <= maxWidth) {
			return text;
		}
		// Keeps as many characters as fit in the width minus the width of the ellipsis, then
		// appends the ellipsis.
		int count = textPaint.breakText(text, true, maxWidth - textPaint.measureText("…"), null);
		return text.substring(0, Math.max(0, count)) + "…";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the first event means no further events of that gesture arrive while
		// the picker is disabled or empty.
		if (!isEnable || dataList.isEmpty()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			mode = MODE_IDLE;
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger down (positive delta) lowers scrollPos, which brings earlier rows
			// to the centre.
			scrollTo(scrollPos - (event.getY() - lastY));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the system maximum. It is negated for
			// the fling because scrollPos grows opposite to finger motion, and the fling is
			// bounded to 0..maxScroll.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				mode = MODE_FLING;
				scroller.fling(0, Math.round(scrollPos), 0, -velocity, 0, 0, 0, maxScroll());
				postInvalidateOnAnimation();
			} else {
				snap();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs while the view draws. Each frame applies the Scroller's position through scrollTo,
		// so selecting can fire mid-fling. When a fling ends it snaps; when a snap ends it pins
		// scrollPos to the exact row and reports endSelect.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (mode == MODE_FLING) {
			snap();
		} else if (mode == MODE_SNAP) {
			mode = MODE_IDLE;
			scrollPos = selected * unitHeight;
			finishSelect();
		}
	}

	/**
	 * 滚动到指定位置（限制在首尾之间），选中项变化时回调 selecting
	 */
	private void scrollTo(float pos) {
		scrollPos = Math.max(0, Math.min(pos, maxScroll()));
		selected = indexAt(scrollPos);
		if (selected != lastNotified) {
			lastNotified = selected;
			if (onSelectListener != null) {
				onSelectListener.selecting(selected, getSelectedText());
			}
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项（noEmpty 时跳过空项）
	 */
	private void snap() {
		int target = indexAt(scrollPos);
		// With noEmpty, the search moves outward one step at a time and checks the earlier row
		// before the later one, so at equal distance the earlier non-empty row wins. If every row
		// is empty, the target stays.
		if (noEmpty && isEmptyAt(target)) {
			for (int d = 1; d < dataList.size(); d++) {
				if (target - d >= 0 && !isEmptyAt(target - d)) {
					target -= d;
					break;
				}
				if (target + d < dataList.size() && !isEmptyAt(target + d)) {
					target += d;
					break;
				}
			}
		}
		// With unitHeight 40 and scrollPos 95, target is round(2.375) = 2 and dy is 80-95 = -15, a
		// 200 ms scroll. A zero distance finishes at once.
		int dy = Math.round(target * unitHeight - scrollPos);
		if (dy == 0) {
			mode = MODE_IDLE;
			scrollTo(target * unitHeight);
			finishSelect();
		} else {
			mode = MODE_SNAP;
			scroller.startScroll(0, Math.round(scrollPos), 0, dy, 200);
			postInvalidateOnAnimation();
		}
	}

	private void finishSelect() {
		// Reports endSelect even when the index did not change.
		selected = indexAt(scrollPos);
		invalidate();
		if (onSelectListener != null) {
			onSelectListener.endSelect(selected, getSelectedText());
		}
	}

	private boolean isEmptyAt(int index) {
		String s = dataList.get(index);
		return s == null || s.length() == 0;
	}

	/**
	 * Empty data reads as index 0; otherwise this returns the nearest row, clamped to the list.
	 */
	private int indexAt(float pos) {
		if (dataList.isEmpty()) {
			return 0;
		}
		int index = Math.round(pos / unitHeight);
		return Math.max(0, Math.min(index, dataList.size() - 1));
	}

	private int maxScroll() {
		// Empty data would give -unitHeight, so the result is floored at 0.
		return Math.max(0, (dataList.size() - 1) * unitHeight);
	}

	/**
	 * 选择监听
	 */
	public interface OnSelectListener {
		/** 滚动中选中项变化 */
		void selecting(int id, String text);

		/** 滚动停止，最终选中 */
		void endSelect(int id, String text);
	}
}
