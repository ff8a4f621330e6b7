/*
 * Checks the task calendar screen and its query for one monthly template, T1 of subsystem DIS,
 * whose instance for the previous month was sent on its planned day. All dates come from today's
 * month, so the expected periods move with the clock while the relations between them stay fixed.
 * Each query asks for a window from two periods back to one period ahead, and the tests compare
 * the returned JSON as text.
 */
package jes.ioc.web.c.vine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import jes.VineTestSupport;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

public class TaskCalendarControllerTest extends VineTestSupport {
	/**
	 * Built from today, so the sent instance always sits one period before the current month.
	 */
	private final Frequence month = Frequence.getInstance(DateUtil.getToday(), FrequenceType.month);
	/** the last period, sent on its planned day: data date + OFFSET_DAY 1 */
	private final String lastPeriod = month.prev().getDataDate();
	/**
	 * One day after the period's data date, matching the OFFSET_DAY of 1 given to T1 at setup; for
	 * example, getNextOffsetDay(1, "2026-02-28") gives 2026-03-01.
	 */
	private final String planned = DateUtil.getNextOffsetDay(1, lastPeriod);

	@Before
	public void monthlyTaskSentForTheLastPeriod() {
		loadExample();
		jdbc.update("insert into vine_task_template(SS_ID, BUS_TYPE, TT_ID, TT_NAME, FREQUENCY, FLOW_ID, OFFSET_DAY) values ('DIS', 'DIS', 'T1', '月报', 'M', 'DIS_FLOW', 1)");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID, DATA_DATE, TASK_STATUS, SEND_TIME) values ('T1', ?, 'sent', ?)", lastPeriod, planned + " 08:00:00");
	}

	private String query(String queryType, String condition) throws Exception {
		return call("/queryTaskCalendar.ajax", "f", "*.0302.query", "ssId", "DIS", "start", "0", "limit", "10", "queryType", queryType, "condition", condition,
				"beforeScope", month.prev(2).getDataDate(), "behindScope", month.next(1).getDataDate());
	}

	/**
	 * Expected JSON of T1's row for one period; preBeginTime is always planned, so the row only
	 * fits when the period is lastPeriod.
	 */
	private String run(String dataDate) {
		return "\"taskTemplateId\":\"T1\",\"dataDate\":\"" + dataDate + "\",\"taskStatus\":\"sent\",\"info\":null,\"ownerDept\":null,\"delayTime\":null,"
				+ "\"isRun\":\"<div style='color:green'>已运行</div>\",\"preBeginTime\":\"" + planned + "\"";
	}

	@Test
	public void calendarScreenHoldsTheTemplatesWithInstances() throws Exception {
		ModelAndView page = perform(get("/taskCalendar.do").param("f", "*.0302").param("ssId", "DIS")).getModelAndView();
		assertEquals("nojsp", page.getViewName());
		assertTrue(((String) page.getModel().get("content")).contains("tasks = [{\"TT_NAME\":\"月报\",\"TT_ID\":\"T1\"}]"));
	}

	@Test
	public void listsThePeriodsOfATaskWithinTheScopes() throws Exception {
		String periods = query("f.TASK_TEMPLATE_ID:eq", "T1");
		// The window prev(2) to next(1) holds four monthly periods, and only lastPeriod has an
		// instance.
		assertTrue(periods, periods.startsWith("{\"total\":4,") && periods.contains(run(lastPeriod)));
		for (String period : new String[] { month.prev(2).getDataDate(), month.getDataDate(), month.next(1).getDataDate() }) {
			assertTrue(period, periods.contains("\"dataDate\":\"" + period + "\""));
		}
		jdbc.update("insert into vine_task_template(SS_ID, BUS_TYPE, TT_ID, FREQUENCY) values ('DIS', 'DIS', 'T2', 'L')");
		// The frequency code L maps to no FrequenceType, so this template yields no periods.
		assertTrue(query("f.TASK_TEMPLATE_ID:eq", "T2").startsWith("{\"total\":0,"));
	}

	@Test
	public void findsThePeriodOfADataDateAndOfASendDay() throws Exception {
		assertTrue(query("f.DATA_DATE:eq", lastPeriod).startsWith("{\"total\":1,\"taskCalendars\":[{\"initTime\":null,\"sendTime\":\"" + planned + " 08:00:00\",\"endTime\":null," + run(lastPeriod)));
		assertTrue(query("f.SEND_TIME:like", planned).contains(run(lastPeriod)));
		String later = month.next(2).getDataDate();
		// Two periods ahead lies past behindScope, yet an exact DATA_DATE filter still returns
		// that one period.
		assertTrue(query("f.DATA_DATE:eq", later).matches("\\{\"total\":1,.*\"dataDate\":\"" + later + "\".*"));
	}
}
