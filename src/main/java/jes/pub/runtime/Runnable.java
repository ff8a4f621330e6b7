/*
 * Abstract job that takes one configuration string; apart from sharing its name, it is unrelated
 * to java.lang.Runnable.
 */
package jes.pub.runtime;

/**
 * 由调度器按配置的参数定时启动的后台作业
 */
public abstract class Runnable {
	public abstract void run(String taskConfig);
}
