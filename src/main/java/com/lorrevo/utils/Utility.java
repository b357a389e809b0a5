/*
 * Static helpers with no shared state: price text gets per-part text sizes or a colour on its
 * first currency amount, phone numbers are checked after trimming, ASCII is mapped to full-width
 * forms, a ListView is given the summed height of its rows, and the external storage root path is
 * returned.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 杂项工具：价格文字、手机号、全角转换、ListView高度、存储根目录
 */
public class Utility {

	/** 价格颜色 */
	private static final int PRICE_COLOR = Color.parseColor("#ff4256");

	/** 第一个“¥金额” */
	private static final Pattern PRICE = Pattern.compile("[¥\uFFE5]\\s*-?\\d+(\\.\\d+)?");

	/**
	 * 价格文字分三段设置字号（sp）：货币符号等前缀用 symbolSize，整数部分用 integerSize，小数点及小数用 decimalSize。
	 * 例如 "¥12.50"：“¥”、“12”、“.50”。
	 */
	public static CharSequence setPriceTextSize(Context context, String price, int symbolSize, int integerSize, int decimalSize) {
		// Null gives an empty string. The symbol span covers everything before the first digit or
		// minus sign, the integer span runs to the first dot after that, and the decimal span
		// takes the rest; "¥12.50" gives intStart 1 and dot 3, so the spans are [0,1), [1,3) and
		// [3,6).
		if (price == null) {
			return "";
		}
		SpannableString ss = new SpannableString(price);
		int len = price.length();
		// 整数部分从第一个数字（或负号）开始
		int intStart = 0;
		while (intStart < len && !Character.isDigit(price.charAt(intStart)) && price.charAt(intStart) != '-') {
			intStart++;
		}
		int dot = price.indexOf('.', intStart);
		// With no dot, no decimal span is set. With no digit or minus at all, intStart reaches
		// len, so the whole text gets the symbol size.
		int intEnd = dot >= 0 ? dot : len;
		if (intStart > 0) {
			ss.setSpan(new AbsoluteSizeSpan(sp2px(context, symbolSize)), 0, intStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (intEnd > intStart) {
			ss.setSpan(new AbsoluteSizeSpan(sp2px(context, integerSize)), intStart, intEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (intEnd < len) {
			ss.setSpan(new AbsoluteSizeSpan(sp2px(context, decimalSize)), intEnd, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	private static int sp2px(Context context, int sp) {
		// Adding 0.5 rounds rather than truncates: 13sp at scale 1.5 is 19.5px, which becomes 20.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/**
	 * 是否为手机号（1开头的11位数字）
	 */
	public static boolean isMobile(String mobile) {
		// Null is false without calling RegUtil, and surrounding whitespace is trimmed first.
		return mobile != null && RegUtil.Mobile(mobile.trim());
	}

	/**
	 * 半角转全角：空格转为全角空格，其余可见ASCII字符转为对应全角字符
	 */
	public static String toSBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// A space becomes U+3000. Printable ASCII 33–126 moves by 65248 (0xFEE0) into the
			// full-width block, so 'A' (0x41) becomes U+FF21. Other characters stay as they are.
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 金额文字：把其中第一个“¥金额”标成价格颜色，例如 "合计:¥99.90(含运费¥10.00)" 中的 "¥99.90"
	 */
	public static CharSequence convertString(String text) {
		if (text == null) {
			return "";
		}
		SpannableString ss = new SpannableString(text);
		Matcher m = PRICE.matcher(text);
		// Only the first match is coloured. "¥ -5" also matches, because whitespace and a minus
		// may follow the sign.
		if (m.find()) {
			ss.setSpan(new ForegroundColorSpan(PRICE_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * 按所有子项的高度设置ListView高度（嵌套在其他可滚动布局中时使用），须在setAdapter之后调用
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec;
		// Before the list has a width, rows are measured at their natural width.
		if (listView.getWidth() > 0) {
			widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		} else {
			widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// n rows have n-1 dividers: three 100px rows, a 2px divider and 8px top and bottom padding
		// give 300+4+16 = 320px.
		int dividers = count > 0 ? listView.getDividerHeight() * (count - 1) : 0;
		params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 应用文件的存储根目录（外部存储根目录）
	 */
	public static String lorrevoRootPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
