/*
 * Base for tasks that SchedulerService runs. The scheduler reads the frequency, offset and start
 * time to choose a data date, then calls checkRunned, runTask and wirteLogger in that order. It
 * calls checkErrorInfo only after one of them throws.
 */
package jes.pub.runtime;

import java.util.Map;

import jes.tools.frequence.FrequenceType;

/**
 * 定时任务：按频度与偏移天数确定数据日期，在startTime(HH:mm)之后执行
 */
public abstract class AbstractScheduledTask {
	private String taskId;
	private FrequenceType frequenceType;
	/**
	 * Days subtracted from today before the period is looked up. A larger value picks an earlier
	 * period.
	 */
	private int offsetDay;
	/**
	 * Compared as text with the HH:mm part of the current time, so it must use two-digit hours and
	 * minutes. Blank means the task may run at any time of day.
	 */
	private String startTime;
	private String calendarId;

	/**
	 * Returning true makes the scheduler skip runTask and wirteLogger for that data date.
	 */
	public abstract boolean checkRunned(String dataDate) throws Throwable;

	public abstract ScheduledTaskResult runTask(String dataDate) throws Throwable;

	/**
	 * The result only goes into the error log line. If this method throws, the throwable itself is
	 * logged in its place.
	 */
	public abstract Map<String, String> checkErrorInfo(String dataDate) throws Throwable;

	public abstract void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public void setFrequenceType(FrequenceType frequenceType) {
		this.frequenceType = frequenceType;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	public void setOffsetDay(int offsetDay) {
		this.offsetDay = offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
}
