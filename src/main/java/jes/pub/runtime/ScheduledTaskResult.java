package jes.pub.runtime;

/**
 * 定时任务执行结果
 */
public class ScheduledTaskResult {
}
