/*
 * Frequencies, each with a stored code, a display name and a month count that Frequence uses for
 * month-based periods.
 */
package jes.tools.frequence;

/**
 * 任务频度，code为任务模板FREQUENCY字段的取值，months为一期的月数（日、周为0）
 */
public enum FrequenceType {
	day("D", "日", 0), week("W", "周", 0), month("M", "月", 1), quarter("Q", "季", 3), halfYear("H", "半年", 6), year("Y", "年", 12);

	private final String code;
	private final String name;
	private final int months;

	private FrequenceType(String code, String name, int months) {
		this.code = code;
		this.name = name;
		this.months = months;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Package-private. Frequence reads it only for month, quarter, halfYear and year, because day
	 * and week take their own branches.
	 */
	int getMonths() {
		return months;
	}

	/**
	 * @return 编码对应的频度，未知编码返回null
	 */
	public static FrequenceType getTypeByString(String code) {
		// Linear, case-sensitive match on the code, so "m" or null returns null.
		for (FrequenceType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
