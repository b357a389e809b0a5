/*
 * Null-tolerant string checks and number parsing that return 0 instead of throwing.
 */
package com.renrelin.frame.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 是否为空：null 或 ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 转为double，null、空串或非数字时返回0
	 */
	public static double toDouble(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// Trimming lets input such as " 2.5 " parse; an empty or blank string fails parsing
			// and returns 0.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 转为int，null、空串或非数字时返回0；"3.0" 这类小数取整数部分
	 */
	public static int toInt(String str) {
		if (str == null) {
			return 0;
		}
		String s = str.trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				// Falls back to double parsing and a cast that cuts toward zero: "12.7" gives 12,
				// "-3.9" gives -3, and "3000000000" clamps to Integer.MAX_VALUE.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
