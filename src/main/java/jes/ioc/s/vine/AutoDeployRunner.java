/*
 * Supplies the scheduler with one job per task template that is configured to run automatically.
 * list reads every task template through TaskMapper and converts each with registerJob into a
 * TaskJob. The job carries the template's timing fields and references to the task and instance
 * services. Templates whose auto flag is off or whose frequency string maps to no FrequenceType
 * are left out.
 */
package jes.ioc.s.vine;

import java.util.LinkedList;
import java.util.List;

import jes.ioc.dao.vine.TaskMapper;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.frequence.FrequenceType;
import jes.vine.entity.Task;
import jes.vine.entity.TaskJob;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoDeployRunner implements SchedulerTaskContainer {

	private static final Logger logger = Logger.getLogger(AutoDeployRunner.class);

	@Autowired
	private TaskService taskService;

	@Autowired
	private TaskMapper taskMapper;

	@Autowired
	private TaskInstanceService taskInstanceService;


	/**
	 * The job id combines system and template ids, e.g. ssId "rpt" and ttId "T01" give
	 * "rpt(VINE)-TASK:T01". The scheduler id becomes the auto flag checked in list.
	 */
	private TaskJob registerJob(Task task) {
		TaskJob taskJob = new TaskJob();
		taskJob.setTaskId(task.getSsId() +"(VINE)-TASK:"+ task.getTtId());
		taskJob.setFrequenceType(FrequenceType.getTypeByString(task.getFrequency()));
		taskJob.setOffsetDay(task.getOffsetDay());
		taskJob.setStartTime(task.getStartTime());
		taskJob.setAutoFlag(task.getSchedulerId());
		taskJob.setSelftaskId(task.getTtId());

		taskJob.setTaskInstanceService(taskInstanceService);
		taskJob.setTaskService(taskService);
		taskJob.setCalendarId(task.getCalendarId());

		return taskJob;
	}

	public List<AbstractScheduledTask> list() {
		List<AbstractScheduledTask> schedulerList = new LinkedList<AbstractScheduledTask>();
		// 注册TASK
		List<Task> tasks = taskMapper.getAllTask();

		for (Task task : tasks) {
			TaskJob taskJob = registerJob(task);

			// Jobs without a known frequency type are dropped as well as non-automatic ones, so
			// the scheduler only receives jobs it can time.
			if (!taskJob.isAutoFlag() || null == taskJob.getFrequenceType()) {
				continue;
			} else {
				schedulerList.add(taskJob);
			}
		}

		return schedulerList;
	}
}
