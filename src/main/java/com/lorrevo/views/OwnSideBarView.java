/*
 * Draws a vertical column of index strings and turns touches on it into entry selections. onDraw
 * and dispatchTouchEvent compute the same band geometry from bStrings and the view height, so a
 * touch maps to the entry drawn under it. The selected index is held in choose. A changed,
 * in-range selection calls the listener and shows the entry in the optional mTextDialog, and
 * lifting the finger clears it.
 */
package com.lorrevo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.lorrevo.R;

/**   
 * @ClassName OwnSideBarView 
 * @Description 自定义引索按钮
 */
public class OwnSideBarView extends View {
	/** 引索字符数组 */
	private String[] bStrings = { "#" };
	/** 选中状态标记 */
	private int choose = -1;
	/** 画笔 */
	private Paint paint = new Paint();
	/** 提示textview */
	private TextView mTextDialog;
	private OnTouchingLetterChangedListeners onTouchingLetterChangedListeners;

	public OwnSideBarView(Context context) {
		super(context);
	}

	public OwnSideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OwnSideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 浮现提示文字
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}
	
	public String[] getbStrings() {
		return bStrings;
	}

	/**
	 * Must be non-empty, since drawing and touch handling divide by its length; no redraw is
	 * requested here.
	 */
	public void setbStrings(String[] bStrings) {
		this.bStrings = bStrings;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Band height is 20px plus 45px per entry, capped at the view height; 10 entries on a
		// 1000px view give 470px, or 47px per entry.
		int bottom = 20+bStrings.length*45;
		if (bottom >= getHeight()) {
			bottom = getHeight();
		}
		int height = bottom;
		int width = getWidth(); // 获取对应宽度
		int singleHeight = height / getbStrings().length; // 获取每一个字母的高度
		int textSize = 20;
		// 屏幕技术规格定义:mdpi < hdpi < xhdpi< xxhdpi
		float density = DeviceUtil.density;
		// Text size is 20px, raised to 25 at density 2 and to 30 at density 3 or more.
		if (density >= 3.0) {
			textSize = 30;
		} else if (density >= 2.0) {
			textSize = 25;
		}
		for (int i = 0; i < getbStrings().length; i++) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setColor(getResources().getColor(R.color.text_color));
			if (i == choose) {
				paint.setFakeBoldText(true);// 加粗
			}
			int xPos = 0;
			// With fewer than 20 entries the band shifts by height/count - 100, and with one entry
			// by height/2 - 100. For example, 10 entries on 1000px give 0, so the baseline of
			// entry i is at i*47 + 47.
			if (getbStrings().length < 20) {
				xPos = getHeight() / getbStrings().length - 100;
			}
			if (getbStrings().length == 1) {
				xPos = getHeight() / 2 - 100;
			}
			float x = width / 2 - paint.measureText(getbStrings()[i]) / 2;
			float y = i * singleHeight + xPos + singleHeight;
			canvas.drawText(getbStrings()[i], x, y, paint);
			// Resets the paint so the chosen entry's fake bold does not carry into the next one.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListeners listener = onTouchingLetterChangedListeners;
		// Touch y maps to an entry over the same band that onDraw uses: the capped drawing height,
		// split evenly per entry and shifted down by the same offset. Touches above the band give a
		// negative index, which the bounds check ignores.
		final int singleHeight = Math.min(20 + bStrings.length * 45, getHeight()) / getbStrings().length;
		int startY = 0;
		if (getbStrings().length < 20) {
			startY = getHeight() / getbStrings().length - 100;
		}
		if (getbStrings().length == 1) {
			startY = getHeight() / 2 - 100;
		}
		final int c = (int) Math.floor((y - startY) / singleHeight);
		// Every action other than ACTION_UP goes through default and reports only a change to a
		// valid index; y 120 with offset 0 and 47px entries gives index 2.
		switch (action) {
		default:
			if (oldChoose != c) {
				if (c >= 0 && c < getbStrings().length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(getbStrings()[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(getbStrings()[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					choose = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger clears the selection and hides the dialog without notifying the
			// listener.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Returning true consumes every event, so this view receives the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListeners(OnTouchingLetterChangedListeners onTouchingLetterChangedListeners) {
		this.onTouchingLetterChangedListeners = onTouchingLetterChangedListeners;
	}
    
	/**
	 * @Description 触碰按钮改变事件监听器 
	 *
	 */
	public interface OnTouchingLetterChangedListeners{
		public void onTouchingLetterChanged(String s);
	}
	
}
