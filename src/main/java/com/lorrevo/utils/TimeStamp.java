/*
 * Converts between Date objects and the string layouts the app reads and shows, using one shared
 * SimpleDateFormat per layout held in static fields. Parse methods try a main layout and, for
 * several, a fallback layout; they log and return null when every try fails. Format methods write
 * a Date in one layout, and a few chain a parse into a format to turn a string from one layout
 * into another. The formatters use the default locale and time zone, and they parse leniently
 * except inside IssueDateIsValid.
 */
package com.lorrevo.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStamp {
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private static SimpleDateFormat sdf_no_ms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * The digits here are not pattern letters, so formatting always writes a literal T00:00:00
	 * after the date, and parsing requires exactly that text.
	 */
	private static SimpleDateFormat sdf_no_ms_docdetails = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");
	private static SimpleDateFormat sdf_normal = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat sdf_this_year = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat sdf_today = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdf_now = new SimpleDateFormat("yyyy-MM-ddHHmmss");
	private static SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sdf_issue_normal = new SimpleDateFormat("yyyy-MM-ddHH:mm");
	private static SimpleDateFormat sdf_doc_normal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat sdf_doc_details_date = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sdf_ymdhms = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat sdf_doc_details_normal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static SimpleDateFormat sdf_doc_details_normal_nos = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static String minLastUpdate = "0000-00-00T00:00:00";
	public static String dataDictMinLastUpdate = "1900-01-01T00:00:00";
	private static String className = "TimeStamp";

	public static String DateToString(Date d) {
		String str = sdf.format(d);
		return str;
	}

	public static String DateToStringNormal(Date d) {
		String str = sdf_doc_normal.format(d);
		return str;
	}

	public static String DateDocDetailsVersionToString(Date d) {
		String str = sdf_doc_details_normal_nos.format(d);
		return str;
	}

	public static String DateDocUpdateToString(Date d) {
		String str = sdf_doc_details_date.format(d);
		return str;
	}

	public static String DateDocDetailsToString(Date d) {
		String str = sdf_doc_details_normal.format(d);
		return str;
	}

	public static String DateDetailsToString(Date d) {
		String str = sdf.format(d);
		return str;
	}

	/**
	 * The input must parse under one of StringToDate's two layouts, because the result goes
	 * straight into format; for example, 2020-01-02T03:04:05 becomes 2020-01-02.
	 */
	public static String DateToStringFNoTime(String dateStr) {
		Date d = StringToDate(dateStr);
		String str = sdf_doc_details_date.format(d);
		return str;
	}

	public static String DateToYMdHmsToString(Date d) {
		String str = sdf_ymdhms.format(d);
		return str;
	}

	/**
	 * Tries the millisecond layout first and then the one without; only the second failure is
	 * logged before null is returned. For 2020-01-02T03:04:05, the first parse fails where .SSS is
	 * expected and the second succeeds. parse(String) stops at the end of the matched pattern, so
	 * text after the milliseconds is ignored.
	 */
	public static Date StringToDate(String dateStr) {
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e1) {
			try {
				date = sdf_no_ms.parse(dateStr);
			} catch (ParseException e2) {
				Log.e(className, e2.getMessage());
			}
		}
		return date;
	}

	public static Date StringDocToDate(String dateStr) {
		Date date = null;
		try {
			date = sdf_doc_normal.parse(dateStr);
		} catch (ParseException e1) {
			try {
				date = sdf_no_ms.parse(dateStr);
			} catch (ParseException e2) {
				Log.e(className, e2.getMessage());
			}
		}
		return date;
	}

	/**
	 * The fallback demands a literal T00:00:00, so 2020-01-02T00:00:00 parses but
	 * 2020-01-02T08:00:00 yields null.
	 */
	public static Date StringDocToDateNoMS(String dateStr) {
		Date date = null;
		try {
			date = sdf_doc_normal.parse(dateStr);
		} catch (ParseException e1) {
			try {
				date = sdf_no_ms_docdetails.parse(dateStr);
			} catch (ParseException e2) {
				Log.e(className, e2.getMessage());
			}
		}
		return date;
	}

	public static Date StringDocDetalisToDate(String dateStr) {
		Date date = null;
		try {
			date = sdf_doc_normal.parse(dateStr);
		} catch (ParseException e1) {
			try {
				date = sdf_no_ms.parse(dateStr);
			} catch (ParseException e2) {
				Log.e(className, e2.getMessage());
			}
		}
		return date;
	}

	/**
	 * The date-only layout is tried first and gives midnight of that day; the fallback accepts
	 * only the T00:00:00 form.
	 */
	public static Date StringDocDetalisToDateNoMS(String dateStr) {
		Date date = null;
		try {
			date = sdf_date.parse(dateStr);
		} catch (ParseException e1) {
			try {
				date = sdf_no_ms_docdetails.parse(dateStr);
			} catch (ParseException e2) {
				Log.e(className, e2.getMessage());
			}
		}
		return date;
	}

	/**
	 * Writes the current moment as a compact yyyy-MM-ddHHmmss stamp, e.g. 2020-01-02030405, and
	 * CurrentStringToDate reads that layout back.
	 */
	public static String getCurrentDateString() {
		Date d = new Date();
		String str = sdf_now.format(d);
		return str;
	}

	public static String DateToCurrentString(Date d) {
		String str = sdf_now.format(d);
		return str;
	}

	public static Date CurrentStringToDate(String dateStr) {
		Date date = null;
		try {
			date = sdf_now.parse(dateStr);
		} catch (ParseException e) {
			Log.e(className, e.getMessage());
		}
		return date;
	}

	public static String IssueAddDate() {
		Date d = new Date();
		String str = sdf_date.format(d);
		return str;
	}

	public static Date StringToDateIssueDate(String dateStr) {
		Date date = null;
		try {
			date = sdf_date.parse(dateStr);
		} catch (ParseException e) {
			Log.e(className, e.getMessage());
		}
		return date;
	}

	/**
	 * Round-trips through the lenient parser, which normalises the text: 2020-1-2 becomes
	 * 2020-01-02, and 2020-13-01 rolls over to 2021-01-01. The input must parse, since the Date
	 * goes straight into format.
	 */
	public static String IssueDateToString(String dateStr) {
		return sdf_date.format(StringToDateIssueDate(dateStr));
	}

	public static String IssueAddTime() {
		Date d = new Date();
		String str = sdf_today.format(d);
		return str;
	}

	/**
	 * Accepts three input shapes and always writes HH:mm. A full T timestamp such as
	 * 2020-01-02T03:04:05 gives 03:04, a bare 03:04 stays 03:04, and a date-only 2020-01-02 gives
	 * 00:00. The input must fit one of these shapes, because the last fallback can return null and
	 * its result is formatted directly.
	 */
	public static String IssueTimeToString(String dateStr) {
		Date date = null;
		try {
			date = sdf_no_ms.parse(dateStr);
		} catch (ParseException e1) {
			try {
				date = sdf_today.parse(dateStr);
			} catch (ParseException e2) {
				date = StringToDateIssueDate(dateStr);
			}
		}
		return sdf_today.format(date);
	}

	public static Date StringToDatePickerDate(String dateStr) {
		Date date = null;
		try {
			date = sdf_issue_normal.parse(dateStr);
		} catch (ParseException e) {
			Log.e(className, e.getMessage());
		}
		return date;
	}

	/**
	 * Rewrites picker text, where date and time run together, in the millisecond layout; for
	 * example, 2020-01-0203:04 becomes 2020-01-02T03:04:00.000. The input must match the picker
	 * layout.
	 */
	public static String DataPickerStringToString(String dateStr) {
		return DateToString(StringToDatePickerDate(dateStr));
	}

	/**
	 * Turns a T timestamp into the display layout; for example, 2020-01-02T03:04:05.678 becomes
	 * 2020-01-02 03:04. The input must parse under StringToDate.
	 */
	public static String IssueStringToShowString(String dateStr) {
		return sdf_normal.format(StringToDate(dateStr));
	}

	/**
	 * The formatter is strict, so out-of-range fields fail instead of rolling over.
	 * For example, 2020-13-01 counts as invalid.
	 */
	public static boolean IssueDateIsValid(String dateStr) {
		boolean isValid = true;
		try {
			// A new instance is made on each call, so turning leniency off here leaves the shared
			// sdf_date lenient for the other date methods.
			SimpleDateFormat strictDate = new SimpleDateFormat("yyyy-MM-dd");
			strictDate.setLenient(false);
			strictDate.parse(dateStr);
		} catch (ParseException e) {
			isValid = false;
			Log.e(className, e.getMessage());
		}
		return isValid;
	}

	/**
	 * Uses the shared lenient HH:mm formatter, so only text not shaped like hours, a colon and
	 * minutes fails; a value such as 25:70 still counts as valid.
	 */
	public static boolean IssueTimeIsValid(String timeStr) {
		boolean isValid = true;
		try {
			sdf_today.parse(timeStr);
		} catch (ParseException e) {
			isValid = false;
			Log.e(className, e.getMessage());
		}
		return isValid;
	}

	public static Date EnpDocStringToDate(String dateStr) {
		Date date = null;
		try {
			date = sdf_doc_normal.parse(dateStr);
		} catch (ParseException e) {
			Log.e(className, e.getMessage());
		}
		return date;
	}

}
