/*
 * Scheduled job on AbstractScheduledTask. checkRunned asks TaskInstanceService whether an instance
 * already exists for selftaskId and the data date, and runTask deploys one through TaskService
 * under the current login user. Both services are injected by setters and must be set before
 * either method runs.
 */
package jes.vine.entity;

import java.util.Map;

import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.TaskService;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.ScheduledTaskResult;

import org.apache.log4j.Logger;

/**
 * @directions 任务定时跑批
 * 
 *
 */
public class TaskJob extends AbstractScheduledTask{
	private static final Logger logger = Logger.getLogger(TaskJob.class);

	private TaskInstanceService taskInstanceService;
	private TaskService taskService;
	private String autoFlag;//1 检查跑批（非1 只发布） 2.自动发布
	private String selftaskId;//自适应的id

	/**
	 * Any Throwable during the lookup is logged and reported as false, so a failed lookup looks
	 * the same as no existing instance.
	 */
	public boolean checkRunned(String dataDate)throws Throwable{
		try{
			TaskInstance taskInstance = new TaskInstance();
			taskInstance.setTaskTemplateId(getSelftaskId());
			taskInstance.setDataDate(dataDate);
			taskInstance = taskInstanceService.getTaskInstance(taskInstance);
			if(taskInstance==null)
				return false;
			else 
			    return true;
		}catch(Throwable e){
			logger.error("checkRunned(String)", e);
			return false;
		}
	}

	/**
	 * Deploys, then returns null instead of a ScheduledTaskResult.
	 */
	public ScheduledTaskResult runTask(String dataDate)throws Throwable{
		//发布
		TaskInstance taskInstance = new TaskInstance();
		taskInstance.setTaskTemplateId(selftaskId);
		taskInstance.setDataDate(dataDate);
		taskService.deployTask(taskInstance,LoginManager.getUserId());
		return null;
	}

	public Map<String, String> checkErrorInfo(String dataDate)throws Throwable{
		return null;
	}

	public void wirteLogger(String dataDate,ScheduledTaskResult result)throws Throwable{

	}

	public TaskInstanceService getTaskInstanceService() {
		return taskInstanceService;
	}

	public void setTaskInstanceService(TaskInstanceService taskInstanceService) {
		this.taskInstanceService = taskInstanceService;
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}

	/**
	 * True only for the exact string "2"; "1", null and any other value give false.
	 */
	public boolean isAutoFlag() {
		return "2".equals(autoFlag);
	}

	public String getAutoFlag() {
		return autoFlag;
	}

	public void setAutoFlag(String autoFlag) {
		this.autoFlag = autoFlag;
	}

	public String getSelftaskId() {
		return selftaskId;
	}

	public void setSelftaskId(String selftaskId) {
		this.selftaskId = selftaskId;
	}

}
