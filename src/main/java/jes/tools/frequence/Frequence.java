/*
 * One reporting period of a given frequency, identified by its last day. getInstance snaps a date
 * to the end of its period, next and prev step by whole periods, and getDataDate formats the end
 * as yyyy-MM-dd.
 */
package jes.tools.frequence;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * 某一频度的一期，以该期最后一天为数据日期
 */
public class Frequence {
	private final FrequenceType type;
	private final LocalDate dataDate;

	private Frequence(FrequenceType type, LocalDate dataDate) {
		this.type = type;
		this.dataDate = dataDate;
	}

	/**
	 * @return date所在的一期，type为null时返回null
	 */
	public static Frequence getInstance(String date, FrequenceType type) {
		if (null == type) {
			return null;
		}
		// LocalDate.parse expects ISO yyyy-MM-dd text and throws on anything else.
		return new Frequence(type, periodEnd(type, LocalDate.parse(date)));
	}

	private static LocalDate periodEnd(FrequenceType type, LocalDate date) {
		switch (type) {
		case day:
			return date;
		case week:
			// Joda weeks run Monday to Sunday, so a week's data date is its Sunday.
			return date.withDayOfWeek(DateTimeConstants.SUNDAY);
		default:
			int months = type.getMonths();
			// This rounds the month up to the end of its block. Quarter (3) in May (5):
			// ((5-1)/3+1)*3 = 6, so the end of June. Half year in May: (4/6+1)*6 = 6. Year always
			// gives 12.
			int lastMonth = ((date.getMonthOfYear() - 1) / months + 1) * months;
			return date.withMonthOfYear(lastMonth).dayOfMonth().withMaximumValue();
		}
	}

	public Frequence prev() {
		return prev(1);
	}

	public Frequence prev(int n) {
		return next(-n);
	}

	public Frequence next(int n) {
		switch (type) {
		case day:
			return new Frequence(type, dataDate.plusDays(n));
		case week:
			return new Frequence(type, dataDate.plusWeeks(n));
		default:
			// Stepping from day 1 and then taking the month's maximum day avoids short-month
			// clipping. For example, a 30-day month end moved forward one month still lands on a
			// 31st when that month has one.
			LocalDate first = dataDate.withDayOfMonth(1).plusMonths(n * type.getMonths());
			return new Frequence(type, first.dayOfMonth().withMaximumValue());
		}
	}

	public String getDataDate() {
		return dataDate.toString("yyyy-MM-dd");
	}
}
