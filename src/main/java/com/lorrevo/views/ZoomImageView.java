/*
 * An image view driven by three matrices. mBaseMatrix fits and centres the drawable in the content
 * size, mSuppMatrix holds the user's zoom and pan, and their product is set as the image matrix.
 * Pinching changes mSuppMatrix through ScaleGestureDetector, one-finger drags pan only when
 * zoomed, and a single tap calls performClick. Every change goes through applyMatrix, which shifts
 * mSuppMatrix so the image stays centred or edge-to-edge. setImageDrawable and size changes reset
 * both matrices.
 */
package com.lorrevo.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片控件：图片先居中完整显示，双指缩放（1～4 倍），放大后单指拖动，
 * 单击交给 OnClickListener。
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/** 居中完整显示时的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 限制在 1～MAX_SCALE 倍
						if (scale * factor < 1f) {
							// The factor is cut so the total scale stays within 1..MAX_SCALE. At
							// scale 3, a factor of 1.5 would reach 4.5, so it becomes 4/3.
							factor = 1f / scale;
						} else if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// Scroll distances are the old position minus the new one, so they are negated
					// to move the image with the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造（android:src）时本类字段尚未初始化
		if (mSuppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch so two fingers do not also pan. Returning
		// true keeps the whole gesture coming to this view.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * 图片居中完整显示，清除缩放
	 */
	private void resetMatrix() {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Until both the view and the drawable have sizes, the base matrix stays identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, vw, vh);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 当前放大倍数（相对居中完整显示） */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads only the X scale of mSuppMatrix, since zoom is always uniform and unrotated; 1
		// means the fitted size.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * 限制拖动范围后设置到控件：图片比控件小的方向居中，比控件大的方向不露出空白
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			// The mapped bounds show how far the image sits out of place. The correction is added
			// to mSuppMatrix, and then the draw matrix is rebuilt.
			mSuppMatrix.postTranslate(fix(rect.left, rect.right, vw), fix(rect.top, rect.bottom, vh));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float fix(float start, float end, int size) {
		float length = end - start;
		// With size 1000, a 600-wide image starting at 100 shifts by 100 to start at 200. A
		// 1500-wide image starting at 50 shifts by -50, and one ending at 900 shifts by +100.
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
