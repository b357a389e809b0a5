/*
 * Static helpers that convert between Date values, epoch-millisecond strings and display strings,
 * all in the default time zone and locale. There are three groups: day-boundary methods that
 * return local midnight as a millisecond string, a formatter that turns a count of seconds into a
 * day/hour/minute text, and SimpleDateFormat wrappers that produce other patterns. There is no
 * shared state, because each call builds its own Calendar or SimpleDateFormat. getMillons goes the
 * other way and parses text back to milliseconds.
 */
package com.lorrevo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	// 获得指定日期前一天零点的时间 ps:返回毫秒数
	public static String getSpecifiedDayBefore(Date currentDate) {
		// The calendar is lenient, so DATE set to day - 1 on the 1st resolves to the last day of
		// the previous month. For example, 1 March becomes 28 or 29 February.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day - 1);
		// Zeroing every field below the day gives local midnight. The millisecond value is
		// returned as a decimal string.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() + "";
	}

	// 获得指定日期零点的时间 ps:返回毫秒数
	public static String getCurrentDateString2(Date currentDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		int day = calendar.get(Calendar.DATE);
		// Setting DATE to its own value changes nothing, so only the zeroed time fields move the
		// result to midnight of the same day.
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() + "";
	}

	// 获得指定日期后一天零点的时间 ps:返回毫秒数
	public static String getSpecifiedDayAfter(Date currentDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		int day = calendar.get(Calendar.DATE);
		// day + 1 on the last day of a month rolls over into the 1st of the next month.
		calendar.set(Calendar.DATE, day + 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() + "";
	}

	// 打印停留时间示例
	public static void main(String[] args) {
		// 172561 s is 1 day (86400) plus 86161 s. That remainder is 1436 min (23 h 56 min) and 1
		// s, so the program prints 1天23小时56分.
		System.out.println(getStopTimeDetailInfo(172561L));
	}

	// 获取停留时间
	public static String getStopTimeDetailInfo(long totalSecond) {
		String tempStr = "";

		// The unit is seconds, not milliseconds: 86400 seconds in a day.
		long oneDayMillons = 1 * 24 * 60 * 60;

		// Rounds to the nearest whole minute, with 30 s and up rounding up. For example, 90
		// becomes 120 and 89 becomes 60.
		if (totalSecond % 60 >= 30) {
			totalSecond += 60 - totalSecond % 60;
		}

		// Whole days are split off and the remainder is formatted by a recursive call. 86400 is a
		// multiple of 60, so the remainder stays on a whole minute.
		if (totalSecond >= oneDayMillons) {
			long day = totalSecond / oneDayMillons;
			tempStr = getStopTimeDetailInfo(totalSecond % oneDayMillons);
			if (day > 0) {
				tempStr = day + "天" + tempStr;
			}
		} else {// 小于一天
			long second = totalSecond % 60;
			// 取分
			long totalMinutes = totalSecond / 60;
			// 取余分
			long mintus = totalMinutes % 60;
			// 取小时
			long hour = totalMinutes / 60;

			// 秒值比较
			if (second != 0) {
				if (second >= 30) {
					mintus += 1;
				}
				if (mintus >= 60) {
					hour += 1;
					mintus -= 60;
				}
			}
			// 补零 分钟
			String mintusString = mintus + "";
			// Only the minutes are padded to two digits. For example, 3660 s gives 1小时01分, and the
			// hour is never padded.
			if (mintusString != null && !"".equals(mintusString)
					&& mintusString.length() == 1) {
				mintusString = "0" + mintusString;
			}
			// Under an hour only the minutes are shown: 45 s rounds to 60 and gives 01分, while 29
			// s gives 00分.
			if (hour == 0)
				tempStr = mintusString + "分";
			else
				tempStr = hour + "小时" + mintusString + "分";
		}

		return tempStr;
	}

	/**
	 * The deprecated Date getters read the default time zone. getMonth is zero-based, hence + 1,
	 * and getDay is the weekday with 0 meaning Sunday. The output looks like 3月5日 周二 08:07.
	 * Non-numeric or null input makes Long.parseLong throw NumberFormatException.
	 */
	public static String formateDateString(String millons) {
		String dayString = "";
		Date date = new Date(Long.parseLong(millons + ""));
		int month = date.getMonth() + 1;
		int day = date.getDay();
		int dayOfMonth = date.getDate();
		int hour = date.getHours();
		int minus = date.getMinutes();
		switch (day) {
		case 0:
			dayString = "日";
			break;
		case 1:
			dayString = "一";
			break;
		case 2:
			dayString = "二";
			break;
		case 3:
			dayString = "三";
			break;
		case 4:
			dayString = "四";
			break;
		case 5:
			dayString = "五";
			break;
		case 6:
			dayString = "六";
			break;
		default:
			break;
		}
		String hourString = "";
		String minusString = "";
		// Hour and minute are zero-padded to two digits; month and day of month are not.
		if (hour < 10) {
			hourString = "0" + hour;
		} else {
			hourString = hour + "";
		}
		if (minus < 10) {
			minusString = "0" + minus;
		} else {
			minusString = minus + "";
		}
		return month + "月" + dayOfMonth + "日" + " " + "周" + dayString + " "
				+ hourString + ":" + minusString;
	}

	/**
	 * The string must be a decimal millisecond count; anything else throws NumberFormatException.
	 * The result looks like 2020-07.
	 */
	public static String formateYearMonthString(String millons) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date(Long.parseLong(millons)));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		String dateString = format.format(gc.getTime());
		return dateString;
	}

	/**
	 * A null date gives an empty string; otherwise it gives the two-digit day of the month.
	 */
	public static String formateDayString(Date date) {
		String s = "";
		if (date == null) {
			s = "";
		} else {
			long millons = date.getTime();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(Long.parseLong(millons + "")));
			SimpleDateFormat format = new SimpleDateFormat("dd");
			s = format.format(gc.getTime());
		}
		return s;
	}

	/**
	 * When the flag is true the full yy/MM/dd HH:mm is shown; otherwise only HH:mm is shown.
	 */
	public static String formateDateString(String millons, boolean isFromYesterday) {
		GregorianCalendar gc = new GregorianCalendar();
		String dateString = "";
		if(isFromYesterday) {
			gc.setTime(new Date(Long.parseLong(millons)));
			SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
			dateString = format.format(gc.getTime());
			 
		}else{
			gc.setTime(new Date(Long.parseLong(millons)));
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			dateString = format.format(gc.getTime());
		}
		
		return dateString;
	}

	/**
	 * A null date gives an empty string instead of throwing.
	 */
	public static String formateYearMonthString(Date date) {
		String s = "";
		if (date == null) {
			s = "";
		} else {
			long millons = date.getTime();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(Long.parseLong(millons + "")));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
			s = format.format(gc.getTime());
		}
		return s;
	}

	/**
	 * Formats a millisecond count as yyyy-MM-dd in the default time zone.
	 */
	public static String formateDateString(long millons) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date(Long.parseLong(millons + "")));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = format.format(gc.getTime());
		return dateString;
	}

	/**
	 * Same yyyy-MM-dd output as the long overload, but a null date yields an empty string.
	 */
	public static String formateDateString(Date date) {
		GregorianCalendar gc = new GregorianCalendar();
		String s = "";
		if (date == null) {
			s = "";
		} else {
			long millons = date.getTime();
			gc.setTime(new Date(Long.parseLong(millons + "")));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			s = format.format(gc.getTime());
		}
		return s;
	}

	/**
	 * Gives the four-digit year, or an empty string for null.
	 */
	public static String formateYearString(Date date) {
		GregorianCalendar gc = new GregorianCalendar();
		String s = "";
		if (date == null) {
			s = "";
		} else {
			long millons = date.getTime();
			gc.setTime(new Date(Long.parseLong(millons + "")));
			SimpleDateFormat format = new SimpleDateFormat("yyyy");
			s = format.format(gc.getTime());
		}
		return s;
	}

	// 格式化 long时间
	public static String formateDateInfoString(long millons) {
		// Produces exactly the same yyyy-MM-dd string as formateDateString(long).
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date(Long.parseLong(millons + "")));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = format.format(gc.getTime());
		return dateString;
	}

	/**
	 * 获取毫秒数，解析失败时返回0
	 * 
	 * @param time
	 *            时间字符串
	 * @param timeStr
	 *            时间格式
	 */
	public static long getMillons(String time, String timeStr) {
		// timeStr is a SimpleDateFormat pattern, and an invalid pattern throws
		// IllegalArgumentException here. Parse failures are only printed and return 0, which
		// callers cannot tell apart from the epoch itself.
		SimpleDateFormat sdf = new SimpleDateFormat(timeStr);
		long millionSeconds = 0l;
		try {
			millionSeconds = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}
}
