/*
 * Callback that receives a subsystem id and its finished task instances so it can clear that
 * subsystem's buffer tables.
 */
package jes.pub.vine;

import java.util.List;

import jes.vine.entity.TaskInstance;

/**
 * 任务实例完成后清理子系统缓冲表的插件
 */
public interface FinishTaskInstancePlugin {
	void clearBufferTable(String ssId, List<TaskInstance> taskInstances);
}
