/*
 * Checks that DateUtil parses a server time string to milliseconds and back to its day, gives 0
 * for unparsable text, and shows counts of seconds as days, hours and minutes.
 */
package com.lorrevo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 优惠券有效期：服务器时间串 -> 毫秒 -> 显示的日期（AccountAdapter、CouponAdapter 的规则）。 */
public class DateUtilTest {

	@Test
	public void couponEndTimeShowsItsDay() {
		long millons = DateUtil.getMillons("2026-12-31 23:59:59", "yyyy-MM-dd HH:mm:ss");
		assertEquals("2026-12-31", DateUtil.formateDateInfoString(millons));
	}

	@Test
	public void unparsableTimeGivesZero() {
		assertEquals(0L, DateUtil.getMillons("not a date", "yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	public void stopTimeRoundsSecondsToMinutes() {
		// 172561 s is 1 day, 23 h, 56 min and 1 s; the leftover second is dropped, while 30 s on
		// its own shows as 01分.
		assertEquals("1天23小时56分", DateUtil.getStopTimeDetailInfo(172561L));
		assertEquals("01分", DateUtil.getStopTimeDetailInfo(30L));
	}
}
