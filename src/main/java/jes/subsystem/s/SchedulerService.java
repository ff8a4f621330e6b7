/*
 * Runs due tasks on each pass. It asks every SchedulerTaskContainer bean for its tasks, skips
 * those whose start time has not been reached, and derives each task's data date from its offset
 * and frequency. Each task then runs only if it has not yet run for that date. Failures are logged
 * per task, so one failing task does not stop the pass.
 */
package jes.subsystem.s;

import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.frequence.Frequence;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 调度服务：定时执行各SchedulerTaskContainer提供的到期任务
 */
@Service
public class SchedulerService {
	private static final Logger logger = Logger.getLogger(SchedulerService.class);

	@Autowired
	private ApplicationContext applicationContext;

	public void runDueTasks() {
		runDueTasks(DateUtil.getNowTime());
	}

	/**
	 * @param now 当前时间yyyy-MM-dd HH:mm:ss
	 */
	public void runDueTasks(String now) {
		// Containers and their task lists are asked again on every pass.
		for (SchedulerTaskContainer container : applicationContext.getBeansOfType(SchedulerTaskContainer.class).values()) {
			for (AbstractScheduledTask task : container.list()) {
				// substring(11, 16) is the HH:mm part of now. Text comparison orders times
				// correctly only when both are zero-padded, for example 08:30 against 09:05.
				if (StringUtil.isBlank(task.getStartTime()) || now.substring(11, 16).compareTo(task.getStartTime()) >= 0) {
					run(task, getDueDataDate(task, now.substring(0, 10)));
				}
			}
		}
	}

	/**
	 * @return today减offsetDay天所在的一期，该期当日尚未结束时为上一期
	 */
	private String getDueDataDate(AbstractScheduledTask task, String today) {
		// Monthly example with offset 1. On the first of a month, the date is the previous month's
		// last day, which is its own period end, so that day is returned. Mid-month, the period
		// end lies after the date, so prev() gives the previous month's end.
		String date = DateUtil.getOffsetDay(task.getOffsetDay(), today);
		Frequence frequence = Frequence.getInstance(date, task.getFrequenceType());
		return frequence.getDataDate().compareTo(date) > 0 ? frequence.prev().getDataDate() : frequence.getDataDate();
	}

	private void run(AbstractScheduledTask task, String dataDate) {
		try {
			// Every pass in the same period recomputes the same data date, so this check is what
			// keeps the task from running more than once per date.
			if (!task.checkRunned(dataDate)) {
				logger.info("执行定时任务：" + task.getTaskId() + "，数据日期：" + dataDate);
				task.wirteLogger(dataDate, task.runTask(dataDate));
			}
		} catch (Throwable e) {
			Object errorInfo;
			try {
				errorInfo = task.checkErrorInfo(dataDate);
			} catch (Throwable t) {
				// If checkErrorInfo itself fails, its throwable is logged in place of the error
				// info.
				errorInfo = t;
			}
			logger.error("定时任务执行失败：" + task.getTaskId() + "，数据日期：" + dataDate + "，" + errorInfo, e);
		}
	}
}
