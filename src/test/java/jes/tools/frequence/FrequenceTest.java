/*
 * Checks how Frequence maps a date to the last day of its period for each FrequenceType and steps
 * to earlier or later periods. Also checks that unknown codes and null types come back as null.
 */
package jes.tools.frequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FrequenceTest {

	/**
	 * Returns the period end, the period before, the period after and prev(0), which must equal
	 * the period end.
	 */
	private static String[] dates(FrequenceType type, String date) {
		Frequence f = Frequence.getInstance(date, type);
		return new String[] { f.getDataDate(), f.prev().getDataDate(), f.next(1).getDataDate(), f.prev(0).getDataDate() };
	}

	@Test
	public void periodsEndOnTheirLastDayAndStepAcrossTheYearEnd() {
		assertEquals("[2025-12-31, 2025-12-30, 2026-01-01, 2025-12-31]", java.util.Arrays.toString(dates(FrequenceType.day, "2025-12-31")));
		// 2025-12-31 is a Wednesday: its Monday-to-Sunday week ends on 2026-01-04
		assertEquals("[2026-01-04, 2025-12-28, 2026-01-11, 2026-01-04]", java.util.Arrays.toString(dates(FrequenceType.week, "2025-12-31")));
		assertEquals("[2026-01-31, 2025-12-31, 2026-02-28, 2026-01-31]", java.util.Arrays.toString(dates(FrequenceType.month, "2026-01-15")));
		// A February date falls in the first quarter, which ends 2026-03-31; one step back is
		// 2025-12-31 and one step on is 2026-06-30.
		assertEquals("[2026-03-31, 2025-12-31, 2026-06-30, 2026-03-31]", java.util.Arrays.toString(dates(FrequenceType.quarter, "2026-02-01")));
		assertEquals("[2026-06-30, 2025-12-31, 2026-12-31, 2026-06-30]", java.util.Arrays.toString(dates(FrequenceType.halfYear, "2026-06-30")));
		assertEquals("[2026-12-31, 2025-12-31, 2027-12-31, 2026-12-31]", java.util.Arrays.toString(dates(FrequenceType.year, "2026-07-01")));
		// Three months back from the period of February 2026 is the period ending 2025-11-30.
		assertEquals("2025-11-30", Frequence.getInstance("2026-02-10", FrequenceType.month).prev(3).getDataDate());
	}

	@Test
	public void unknownCodesAndNullTypesGiveNull() {
		assertEquals(FrequenceType.halfYear, FrequenceType.getTypeByString("H"));
		// L is not a known code, so it has no type.
		assertNull(FrequenceType.getTypeByString("L"));
		assertNull(FrequenceType.getTypeByString(null));
		assertNull(Frequence.getInstance("2026-01-01", null));
	}
}
