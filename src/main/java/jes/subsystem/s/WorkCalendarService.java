/*
 * Lists the id and name of each work calendar in a subsystem, one column-name map per row, through
 * the shared JdbcTemplate.
 */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 工作日历
 */
@Service
public class WorkCalendarService {

	public List<Map<String, Object>> getWorkCalendars(String ssId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select CALENDAR_ID, CALENDAR_NAME from jes_work_calendar where SS_ID = ?", ssId);
	}
}
