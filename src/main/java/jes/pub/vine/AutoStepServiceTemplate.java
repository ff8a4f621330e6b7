/*
 * Runs automatic step transitions: a subclass supplies the contexts for a step through
 * getActionContexts, and run copies each context's uppercase column values into lowercase keys
 * before passing it to ActionService.processSwitch. While the work runs, a key built from ssId,
 * flowId and stepId stays in the shared TaskService.taskSet, and the finally block removes it so
 * later runs can start.
 */
package jes.pub.vine;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jes.ioc.s.vine.ActionService;
import jes.ioc.s.vine.TaskService;
import jes.vine.context.ActionContext;

import org.apache.log4j.Logger;

/**
 * 根据条件自动流转的实现
 * 
 *
 */
public abstract class AutoStepServiceTemplate { 
	private static final Logger logger = Logger.getLogger(AutoStepServiceTemplate.class);	
		
	//获取需要自动流转的上下文
	protected abstract List<ActionContext> getActionContexts(String ssId,String flowId,String stepId);

	/**
	 * Runs at most one automatic transition per ssId/flowId/stepId at a time. A second call
	 * with the same three values returns at once while the first is still running.
	 */
	public void run(String ssId,String flowId,String stepId,ActionService actionService){
		Set<String> taskSet = TaskService.taskSet;
		//同一任务正在执行时直接返回
		synchronized(taskSet){
			if(taskSet.contains(ssId+"_"+flowId+"_"+stepId)){
				return;
			}
			taskSet.add(ssId+"_"+flowId+"_"+stepId);
		}
			try {
				List<ActionContext> actionContexts = getActionContexts(ssId,flowId, stepId);
				Iterator<ActionContext> it = actionContexts.iterator();
				while(it.hasNext()){
					ActionContext actionContext = it.next();
					actionContext.put("ssId", ssId);
					actionContext.put("flowId", actionContext.get("FLOW_ID"));
					actionContext.put("stepId", actionContext.get("STEP_ID"));
					actionContext.put("reportId", actionContext.get("REPORT_ID"));
					actionContext.put("dataDate", actionContext.get("DATA_DATE"));
					actionContext.put("instId", actionContext.get("INST_ID"));
					actionService.processSwitch(actionContext);
				}
			} catch (Exception e) {
				logger.warn("流程流转出错！",e);
			}finally{
				synchronized(taskSet){
					taskSet.remove(ssId+"_"+flowId+"_"+stepId);
				}
			}
	}
}
