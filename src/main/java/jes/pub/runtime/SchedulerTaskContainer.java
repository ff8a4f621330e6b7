/*
 * SchedulerService collects every Spring bean of this type and runs the tasks that list() returns
 * on each pass.
 */
package jes.pub.runtime;

import java.util.List;

/**
 * 向调度器提供定时任务
 */
public interface SchedulerTaskContainer {
	List<AbstractScheduledTask> list();
}
