/*
 * Checks that getOffsetDay counts days backwards, with a negative offset moving forwards, and that
 * getNextOffsetDay counts forwards across a month end.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void offsetDayGoesBackAndNextOffsetDayGoesOn() {
		assertEquals("2025-12-29", DateUtil.getOffsetDay(3, "2026-01-01"));
		assertEquals("2026-01-04", DateUtil.getOffsetDay(-3, "2026-01-01"));
		assertEquals("2026-03-01", DateUtil.getNextOffsetDay(1, "2026-02-28"));
	}
}
