/*
 * Caps an EditText by weighted length. An InputFilter appended to the existing filters counts each
 * char with charLength and trims any insertion that would push the total past MAX_LENGTH.
 */
package com.lorrevo.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 限制输入长度的输入框（提货人姓名）：汉字等全角字符算 2 个长度，其它字符算 1 个，
 * 总长度不超过 {@link #MAX_LENGTH}，即最多 5 个汉字或 10 个字母。
 */
public class LimitEditText extends EditText {

	/** 最大长度（汉字算 2） */
	public static final int MAX_LENGTH = 10;

	public LimitEditText(Context context) {
		super(context);
		init();
	}

	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LimitEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 在布局里已有的过滤器（如 maxLength）之后加上长度过滤
	 */
	private void init() {
		// The new filter goes last, so filters already set (such as a layout maxLength) see the
		// input first.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new LengthFilter();
		setFilters(filters);
	}

	/**
	 * A supplementary character is two surrogate chars, and each counts 2, so the character counts
	 * 4.
	 */
	private static int charLength(char c) {
		// ASCII 与半角字符算 1，其余（汉字、全角符号）算 2
		return (c < 0x80 || (c >= 0xFF61 && c <= 0xFF9F)) ? 1 : 2;
	}

	private static int length(CharSequence s, int start, int end) {
		int len = 0;
		for (int i = start; i < end; i++) {
			len += charLength(s.charAt(i));
		}
		return len;
	}

	private static class LengthFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 保留下来的原有文字的长度
			int kept = length(dest, 0, dstart) + length(dest, dend, dest.length());
			// Only text outside the replaced range [dstart, dend) counts, so replacing a selection
			// frees its length.
			int room = MAX_LENGTH - kept;
			if (length(source, start, end) <= room) {
				return null; // 全部接受
			}
			int keep = start;
			// Takes the longest prefix that fits. With dest "abc" (3) and the insert 你好世界 (8),
			// room is 7: three characters fit (2+2+2), leaving 1, and the fourth is dropped. An
			// empty result inserts nothing.
			while (keep < end && room - charLength(source.charAt(keep)) >= 0) {
				room -= charLength(source.charAt(keep));
				keep++;
			}
			// 不截断代理对
			if (keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) {
				keep--;
			}
			return source.subSequence(start, keep);
		}
	}
}
