/*
 * Draws a TextView's laid-out lines by hand. The Layout supplies each line's text range and
 * baseline. Lines that end a paragraph are drawn left-aligned, and every other line is spread
 * across the content width by drawJustifiedLine.
 */
package com.lorrevo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的TextView：除每段最后一行外，把行内剩余宽度平均分到字符之间，使文字铺满整行。
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		// Before the first layout pass there are no lines, so normal drawing is used.
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		String text = getText().toString();
		int viewWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		canvas.save();
		// Shifting the canvas by the left and top padding lets the Layout's baselines be used
		// unchanged.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.substring(start, end);
			float y = layout.getLineBaseline(i);
			// The last line of the text and any line ending in a newline close a paragraph; the
			// newline is cut off before drawing.
			boolean lastInParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
			if (line.endsWith("\n")) {
				line = line.substring(0, line.length() - 1);
			}
			if (lastInParagraph) {
				canvas.drawText(line, 0, y, paint);
			} else {
				drawJustifiedLine(canvas, line, y, viewWidth, paint);
			}
		}
		canvas.restore();
	}

	/**
	 * 把一行文字均匀铺满 width
	 */
	private void drawJustifiedLine(Canvas canvas, String line, float y, int width, TextPaint paint) {
		// 行尾空格不参与铺排
		int len = line.length();
		while (len > 0 && Character.isWhitespace(line.charAt(len - 1))) {
			len--;
		}
		line = line.substring(0, len);
		int count = line.codePointCount(0, len);
		if (count < 2) {
			canvas.drawText(line, 0, y, paint);
			return;
		}
		// The leftover width is split over the count-1 gaps between code points. For example,
		// width 300, text 240 wide and 7 code points give a gap of 10.
		float gap = (width - paint.measureText(line)) / (count - 1);
		float x = 0;
		for (int i = 0; i < len; ) {
			// Stepping by code point keeps a surrogate pair drawn as one glyph.
			int next = i + Character.charCount(line.codePointAt(i));
			canvas.drawText(line, i, next, x, y, paint);
			x += paint.measureText(line, i, next) + gap;
			i = next;
		}
	}
}
