/*
 * Parses a payment result string made of key={value} items separated by semicolons. It keeps
 * resultStatus, result and memo and ignores any other key.
 */
package com.lorrevo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，原始字符串形如：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	/** key={value}，value 到下一个 ";key={" 或字符串结尾为止（value 中可含 ; 与 {}） */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|\\s*$)", Pattern.DOTALL);

	/**
	 * Stays an empty string, not null, when the key is missing, while result and memo stay null.
	 */
	private String resultStatus = "";
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// Example: resultStatus={9000};memo={};result={a;b} gives resultStatus 9000, an empty memo
		// and result a;b, because a value ends only at a following ;key={ or at the end of the
		// string.
		while (m.find()) {
			String key = m.group(1);
			String value = m.group(2);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			} else if ("memo".equals(key)) {
				memo = value;
			}
		}
	}

	/**
	 * 结果码：9000 成功，8000 处理中，其他为失败或取消；原始结果中没有时为空串
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
