/*
 * Draws a column of index strings centred in the view and maps touches along it to a selected
 * entry. onDraw records the baselines of the first and last entries. dispatchTouchEvent maps a
 * touch y between those baselines to an index, tells the listener and the optional TextView about
 * each new entry, and clears the selection on lift, so touch mapping relies on a prior draw.
 */
package com.lorrevo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.lorrevo.R;

/**
 * 导航条自定义控件
 */

public class SideBarView extends View {

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] bStrings ={"#"};
	private int choose = -1;
	private Paint paint = new Paint();
	/**
	 * Baselines of the last entry (frastY) and the first entry (endY), written by onDraw and read
	 * by dispatchTouchEvent as the touchable range.
	 */
	private float frastY,endY;
	private TextView mTextDialog;

	public SideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBarView(Context context) {
		super(context);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	/**
	 * @return the bStrings
	 */
	public String[] getbStrings() {
		return bStrings;
	}

	/**
	 * @param bStrings the bStrings to set
	 */
	public void setbStrings(String[] bStrings) {
		this.bStrings = bStrings;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = 20;
		if(DeviceUtil.density >= 3){
			size = 30;
		} else if(DeviceUtil.density >= 2){
			size = 25;
		}
		int height = getHeight();
		int width = getWidth();
		int singleHeight = height / 26;
		for(int i=0;i<getbStrings().length;i++){
			
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(size);
			paint.setColor(getResources().getColor(R.color.text_color));
			if(i == choose){
				paint.setFakeBoldText(true);
			}
			float xPos = width/2 - paint.measureText(getbStrings()[i])/2;
			// The row pitch always divides the height by 26, whatever the entry count. The block
			// is centred by subtracting the integer half of the count times the pitch. With a
			// 520px height (20px rows) and 5 entries, 5/2=2, so entry 0 sits at 260-40=220 and
			// entry 4 at 300.
			float yPos = height/2 - getbStrings().length/2*singleHeight+singleHeight*i;
			canvas.drawText(getbStrings()[i], xPos, yPos, paint);
			// Reset after each entry so the fake-bold flag of the chosen entry does not leak into
			// the next one.
			paint.reset();
			if(i == getbStrings().length-1){
				frastY = yPos;
			}
			if(i == 0){
				endY = yPos;
			}
			
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final int c;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Linear map over the span from the first baseline to the last. With endY 220, frastY 300
		// and 5 entries, y 260 gives (40/80)*5 = 2. A touch exactly on frastY yields the length,
		// which the later range check rejects.
		if (y <= frastY&&y>=endY) {
			c = (int) ((y - endY) / (frastY-endY) * getbStrings().length);
		} else {
			c = -1;
		}

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			// Acts only when the touched index changes, so moving within one entry does not repeat
			// the callback.
			if (oldChoose != c) {
				if (c >= 0 && c < getbStrings().length) {
					if (listener != null) {
						String s = getbStrings()[c];
						listener.onTouchingLetterChanged(s);
					}

					if (mTextDialog != null) {
						mTextDialog.setText(getbStrings()[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = c;
					invalidate();
				} else{
					if (mTextDialog != null) {
						mTextDialog.setVisibility(View.INVISIBLE);
					}
				}
			}

			break;
		}
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * 导航条点击状态监听
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}
