package com.lorrevo.activitys.classify.letter;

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
 * 自定义的字母索引sidebar
 * 
 */
public class OwnSideBar extends View {
	/**
	 * 触摸事件
	 */
	private OnTouchingLetterChangedListeners onTouchingLetterChangedListeners;
	/**
	 * 显示的字母
	 */
	private String[] bStrings = { "#" };
	/**
	 * 当前选中的字母在字母表中的位置
	 */
	private int choose = -1;
	/**
	 * 画笔
	 */
	private Paint paint = new Paint();

	/**
	 * 指定显示哪些字符的控件
	 */
	private TextView mTextDialog;

	private Context mContext;

	/**
	 * 构造OwnSideBar
	 * 
	 * @param context
	 *            你的上下文
	 */
	public OwnSideBar(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 构造OwnSideBar
	 * 
	 * @param context
	 *            你的上下文
	 * @param attrs
	 *            属性
	 */
	public OwnSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 构造OwnSideBar
	 * 
	 * @param context
	 *            你的上下文
	 * @param attrs
	 *            属性
	 * @param defStyle
	 *            默认风格
	 */
	public OwnSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 设置指定显示哪些字符的控件
	 * 
	 * @param textView
	 *            指定显示哪些字符的控件
	 */
	public void setTextView(TextView textView) {
		mTextDialog = textView;
	}

	public String[] getbStrings() {
		return bStrings;
	}

	/**
	 * The array must not be empty, because onDraw divides the height by its length.
	 */
	public void setbStrings(String[] bStrings) {
		this.bStrings = bStrings;
	}

	@Override
	/**
	 * 重写这个方法
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 字母区域的总高度(每个字母45，不超过控件高度)
		int acHeight = bStrings.length * 45 + 20;
		// Each letter takes 45 plus 20 overall, capped at the view height. For example, 26 letters
		// ask for 1190.
		if (acHeight >= getHeight()) {
			acHeight = getHeight();
		}
		int height = acHeight;
		// 获取控件的宽度
		int width = getWidth();
		// 每个字符的高度
		int singleHeight = height / getbStrings().length;
		int column = 20;
		float density = DeviceUtil.density;
		// Later checks override earlier ones: text size is 20 below density 2, 25 from 2 to under
		// 3, and 30 from 3 up.
		if (density >= 2.0) {
			column = 25;
		}
		if (density >= 3.0) {
			column = 30;
		}
		for (int i = 0; i < getbStrings().length; i++) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// 设置抗锯齿
			paint.setAntiAlias(true);
			// 设置字体的大小
			paint.setTextSize(column);
			// 设置字体的颜色
			paint.setColor(getResources().getColor(R.color.text_color));
			// 当前选中的字母加粗
			if (i == choose) {
				// Bold holds for this letter only, because the paint is reset after each drawText.
				paint.setFakeBoldText(true);
			}
			// x为该字符与父控件左边的距离
			// y为该字符与父控件顶端的距离加上字体的高度
			int startY = 0;
			// With fewer than 20 letters the column is shifted down by height / count - 100, e.g.
			// 1000 / 5 - 100 = 100. A single letter uses height / 2 - 100 instead.
			if (getbStrings().length < 20) {
				startY = getHeight() / getbStrings().length - 100;
			}
			if (getbStrings().length == 1) {
				startY = getHeight() / 2 - 100;
			}
			// 获取该字符的x坐标
			float xPos = width / 2 - paint.measureText(getbStrings()[i]) / 2;
			// 获取该字符的y坐标
			float yPos = singleHeight * i + startY + singleHeight;
			// 绘图，提示我，该字符需要的坐标和paint
			canvas.drawText(getbStrings()[i], xPos, yPos, paint);
			// 将画笔回收，准备下次绘图
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldChoose = choose;
		OnTouchingLetterChangedListeners listener = onTouchingLetterChangedListeners;
		// Maps the touch Y to a letter index over the same band that onDraw uses: the capped
		// column height, split evenly per letter and shifted down by startY. Touches above the
		// band give a negative index, which the bounds check ignores.
		int acHeight = Math.min(getbStrings().length * 45 + 20, getHeight());
		int singleHeight = acHeight / getbStrings().length;
		int startY = 0;
		if (getbStrings().length < 20) {
			startY = getHeight() / getbStrings().length - 100;
		}
		if (getbStrings().length == 1) {
			startY = getHeight() / 2 - 100;
		}
		int c = (int) Math.floor((y - startY) / singleHeight);
		switch (action) {
		case MotionEvent.ACTION_UP:
			// Lifting the finger clears the highlight and hides the letter dialog.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// The listener and the dialog fire only when the index changes, not on every move
			// event.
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
		}
		// Consumes every event so the whole gesture stays with the sidebar.
		return true;
	}

	/**
	 * 为OwnSideBar设置触摸事件
	 * 
	 * @param onTouchingLetterChangedListeners
	 *            触摸事件
	 */
	public void setOnTouchingLetterChangedListeners(
			OnTouchingLetterChangedListeners onTouchingLetterChangedListeners) {
		this.onTouchingLetterChangedListeners = onTouchingLetterChangedListeners;
	}

	/**
	 * 向外公开的方法
	 * 
	 */
	public interface OnTouchingLetterChangedListeners {
		public void onTouchingLetterChanged(String s);
	}

}
