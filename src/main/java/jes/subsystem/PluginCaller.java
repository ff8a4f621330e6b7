/*
 * Single-method callback that PluginService.forEach applies to each plugin bean of an extension
 * point.
 */
package jes.subsystem;

/**
 * 对每个插件执行的调用
 */
public interface PluginCaller<T> {
	void call(T plugin);
}
