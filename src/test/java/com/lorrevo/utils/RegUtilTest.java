/*
 * Checks RegUtil's mobile number and zip code validators on good, malformed, empty and null input,
 * and its escaping of codes into URL path text.
 */
package com.lorrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 地址、登录表单的手机号与邮编校验，以及分类/品牌编码放进URL路径前的转义。 */
public class RegUtilTest {

	@Test
	public void mainlandMobileNumbersPass() {
		// Prefixes 138 and 199 cover the low and high ends of the allowed second digit.
		assertTrue(RegUtil.Mobile("13812345678"));
		assertTrue(RegUtil.Mobile("19912345678"));
	}

	@Test
	public void wrongMobileNumbersAreRefused() {
		assertFalse(RegUtil.Mobile("12812345678")); // 第二位不是3-9
		assertFalse(RegUtil.Mobile("1381234567")); // 10位
		assertFalse(RegUtil.Mobile("138123456789")); // 12位
		assertFalse(RegUtil.Mobile("1381234567a"));
		assertFalse(RegUtil.Mobile(""));
		// Null must be refused rather than thrown on.
		assertFalse(RegUtil.Mobile(null));
	}

	@Test
	public void zipcodeIsSixDigits() {
		assertTrue(RegUtil.Zipcode("200000"));
		assertFalse(RegUtil.Zipcode("20000"));
		assertFalse(RegUtil.Zipcode("2000001"));
		assertFalse(RegUtil.Zipcode("20000a"));
		assertFalse(RegUtil.Zipcode(null));
	}

	@Test
	public void escapeMakesCodesSafeInAPath() {
		// A space becomes %20, not the + that form encoding would give.
		assertEquals("LORREVO%20WATER", RegUtil.escape("LORREVO WATER"));
		// Each Chinese character becomes its three UTF-8 bytes in percent form.
		assertEquals("%E5%85%B0%E8%8A%9D", RegUtil.escape("兰芝"));
		// A slash is escaped so the code stays one path segment.
		assertEquals("a%2Fb", RegUtil.escape("a/b"));
		assertEquals("", RegUtil.escape(null));
	}
}
