/*
 * Runs every automatic workflow step in the background. At startup, each AutoStepServiceTemplate
 * bean in the Spring context is indexed by its runtime class name. run then submits one
 * asynchronous job that loads all tasks and walks every step of each task's flow. For each step
 * flagged auto, it hands the system id, flow id and step id, plus ActionService, to the template
 * whose class name matches the task's ssServiceId.
 */
package jes.ioc.s.vine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.pub.runtime.JesDebugException;
import jes.pub.vine.AutoStepServiceTemplate;
import jes.subsystem.s.AsynRunner;
import jes.vine.entity.Step;
import jes.vine.entity.Task;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class AutoStepRunner extends jes.pub.runtime.Runnable {
	private static final Logger logger = Logger.getLogger(AutoStepRunner.class);

	/**
	 * Keyed by the bean's runtime class name, which must equal a task's ssServiceId for its auto
	 * steps to run; filled once in getAllAutoTaskInSpring.
	 */
	private HashMap<String, AutoStepServiceTemplate> allAutoStepTask;

	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private ActionService actionService;
	@Autowired
	private FlowService flowService;
	@Autowired
	private TaskService taskService;
	@Autowired
	private AsynRunner asynRunner;

	@PostConstruct
	public void getAllAutoTaskInSpring() {
		Collection<AutoStepServiceTemplate> ras = applicationContext.getBeansOfType(AutoStepServiceTemplate.class).values();
		allAutoStepTask = new HashMap<String, AutoStepServiceTemplate>();
		for (AutoStepServiceTemplate r : ras) {
			allAutoStepTask.put(r.getClass().getName(), r);
		}
	}

	/**
	 * Returns immediately; the work runs through asynRunner under the label passed with it.
	 */
	public void run(String taskConfig) {
		asynRunner.runCalc(new Runnable() {
			@Override
			public void run() {
				logger.info("AutoStepRunner.runAllAutoStepRunner() - 自动流程步骤开始执行……");
				// Page 0 with Integer.MAX_VALUE rows and an empty filter map fetches all tasks in
				// one call.
				List<Task> taskList = taskService.getTaskByPage(0, Integer.MAX_VALUE, new HashMap<>());

				for (Task task : taskList) {
					Map<String, Step> steps = flowService.getFlow(task.getFlowId()).getSteps();
					Iterator<Step> it = steps.values().iterator();

					while (it.hasNext()) {
						Step s = it.next();
						if (s.isAuto()) {
							AutoStepServiceTemplate autoStepServiceTemplate = allAutoStepTask.get(task
									.getSsServiceId());
							// A missing service class is logged once per auto step and the step is
							// skipped; other steps and tasks continue.
							if (autoStepServiceTemplate == null) {
								logger.error("", new JesDebugException("不能通过 id：" + task.getSsServiceId()
										+ " 找到相应的服务类"));
							} else {
								autoStepServiceTemplate.run(task.getSsId(), task.getFlowId(), s.getStepId(),
										actionService);
							}
						}
					}
				}

				logger.info("AutoStepRunner.runAllAutoStepRunner() - 自动流程步骤执行完成.");
			}
		}, "DIS1 自动步骤处理");
	}

}
