/*
 * Checks that PayResult pulls the resultStatus code out of a payment result string whatever the
 * field order and nested braces, and gives an empty string when there is none.
 */
package com.lorrevo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 支付宝结果串的结果码（PayActivity 按 9000 / 8000 / 其他 分支）。 */
public class PayResultTest {

	@Test
	public void statusIsReadWhateverTheOtherPartsHold() {
		// The result field holds braces, semicolons and equals signs of its own, and these must
		// not end or confuse the status field.
		String paid = "resultStatus={9000};memo={};result={partner=\"2088\"&sign={a;b=c}&success=\"true\"}";
		assertEquals("9000", new PayResult(paid).getResultStatus());
		String reordered = "memo={正在处理中};result={};resultStatus={8000}";
		assertEquals("8000", new PayResult(reordered).getResultStatus());
	}

	@Test
	public void missingResultGivesEmptyStatus() {
		// PayActivity 把结果码交给 Log.i，不能是 null
		assertEquals("", new PayResult(null).getResultStatus());
		assertEquals("", new PayResult("").getResultStatus());
		assertEquals("", new PayResult("memo={用户中途取消}").getResultStatus());
	}
}
