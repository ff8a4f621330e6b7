/*
 * Joda-Time helpers that produce yyyy-MM-dd dates and yyyy-MM-dd HH:mm:ss times in the JVM's
 * default time zone, plus day offsets and pattern-based parsing and formatting.
 */
package jes.utils;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * 日期工具，日期为yyyy-MM-dd，时间为yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	public static String getToday() {
		return LocalDate.now().toString(DATE);
	}

	public static String getNowTime() {
		return DateTime.now().toString(TIME);
	}

	/**
	 * @return 上月最后一天
	 */
	public static String getLastMonthDay() {
		// Goes to the first of the current month and steps back one day, so Joda handles month
		// lengths and the change of year.
		return LocalDate.now().withDayOfMonth(1).minusDays(1).toString(DATE);
	}

	/**
	 * @return date之前n天
	 */
	public static String getOffsetDay(int n, String date) {
		// A positive n moves backwards: n = 1 gives the day before date, and a negative n moves
		// forward.
		return LocalDate.parse(date).minusDays(n).toString(DATE);
	}

	/**
	 * @return date之后n天
	 */
	public static String getNextOffsetDay(int n, String date) {
		// Mirror of getOffsetDay: a positive n moves forward.
		return LocalDate.parse(date).plusDays(n).toString(DATE);
	}

	public static String formatDateTime(DateTime dateTime, String pattern) {
		return dateTime.toString(pattern);
	}

	public static DateTime formatDateTime(String dateTime, String pattern) {
		// Text that does not match the pattern makes Joda throw IllegalArgumentException.
		return DateTimeFormat.forPattern(pattern).parseDateTime(dateTime);
	}

	/**
	 * @return SQL触发器可引用的日期变量TODAY、NOW
	 */
	public static Map<String, String> getDataDateVars() {
		Map<String, String> vars = new HashMap<String, String>();
		// TODAY and NOW come from two separate clock reads.
		vars.put("TODAY", getToday());
		vars.put("NOW", getNowTime());
		return vars;
	}
}
