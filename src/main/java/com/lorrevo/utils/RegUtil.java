/*
 * Two anchored validators and a percent-encoder for URL path segments; null input makes a
 * validator return false and makes escape return an empty string.
 */
package com.lorrevo.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 正则校验与转义工具
 */
public class RegUtil {

	/** 手机号：1开头的11位数字，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 邮编：6位数字 */
	private static final Pattern ZIPCODE = Pattern.compile("^\\d{6}$");

	/**
	 * 把分类、品牌编码转义成可放进URL路径的形式（UTF-8百分号编码，空格为%20）
	 */
	public static String escape(String src) {
		if (src == null) {
			return "";
		}
		try {
			// URLEncoder encodes in form style, so each space, which it writes as '+', is changed
			// to %20, and an encoded tilde is turned back into '~'. Example: "a b~" becomes
			// a%20b~. A literal '+' in the input is already %2B and is not affected.
			return URLEncoder.encode(src, "UTF-8").replace("+", "%20").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return src;
		}
	}

	/**
	 * 是否为手机号
	 */
	public static boolean Mobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * 是否为邮编（6位数字）
	 */
	public static boolean Zipcode(String str) {
		return str != null && ZIPCODE.matcher(str).matches();
	}
}
