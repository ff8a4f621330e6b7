/*
 * Spring MVC handlers that manage task templates and their dated instances for one business type,
 * identified by ssId. Page endpoints render classpath text templates into script strings, and ajax
 * endpoints return maps, result objects or plain message strings. The new and modify pages are
 * both built from the business type's main TaskDefine: its comma-separated flow ids, its report
 * SQL and its work calendars. Saving, deploying and deleting go to the injected services.
 * deleteTask depends on the exact success text that deleteTaskInstance returns, and reSendTaskDo
 * deletes an instance's data for a date before deploying it again.
 */
package jes.ioc.web.c.vine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.FlowMapper;
import jes.ioc.s.vine.DefineService;
import jes.ioc.s.vine.DependInfoService;
import jes.ioc.s.vine.FlowService;
import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.TaskService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.WorkCalendarService;
import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceModel;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.vine.entity.Action;
import jes.vine.entity.Step;
import jes.vine.entity.Task;
import jes.vine.entity.TaskDefine;
import jes.vine.entity.TaskInstance;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 任务控制类
 * 
 */
@Controller
public class TaskController {

	/**
	 * Shared by all handlers. Failures are logged here and then turned into a message or code for
	 * the client instead of being rethrown.
	 */
	private static final Logger logger = Logger.getLogger(TaskController.class);
	@Autowired
	private TaskService taskService;

	@Autowired
	private DefineService defineService;

	@Autowired
	private FlowService flowService;
	
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	@Autowired
	private TaskInstanceService taskInstanceService;
	@Autowired
	private DependInfoService dependInfoService;
	
	@Autowired
	private FlowMapper flowMapper;
	
	@Autowired
	private WorkCalendarService workCalendarService;

	/**
	 * Returns the "nojsp" view with the rendered script stored under "content". Each task is
	 * reduced to its ttId and ttName before it is sent to the template.
	 */
	@RequestMapping(value = "taskList.do", params = { "f=*.T0101.query" })
	public String taskList(ModelMap model, @RequestParam("ssId") String ssId) {
		
		List<Map<String, String>> freqs = FrequenceModel.getFreqs(ssId);
		
		List<Task> list = taskService.getAllTaskBySsId(ssId);
		List<Map<String, String>> taskModels = new ArrayList<Map<String,String>>();
		for (Task task : list) {
			Map<String, String> taskModel = new HashMap<String, String>();
			taskModel.put("ttId", task.getTtId());
			taskModel.put("ttName", task.getTtName());
			taskModels.add(taskModel);
		}
		 
		// freqs and taskModel are passed as JSON text so the script template can embed them
		// directly. ssId and lastMonthDay are passed as plain values.
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/vine/taskList.js", 
				new EasyMap().putValue("ssId", ssId).
				putValue("lastMonthDay", DateUtil.getLastMonthDay()).
				putValue("freqs",StringUtil.jsonFromObject(freqs)).
				putValue("taskModel",StringUtil.jsonFromObject(taskModels))));
		return "nojsp";
	}

	/**
	 * 分页获取数据
	 * 
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "getTaskList.ajax", params = { "f=*.T0101.query" })
	@ResponseBody
	public Map<String, Object> getTaskList(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam HashMap<String, String> params) {
		// A Map parameter annotated with @RequestParam receives every request parameter, so params
		// also carries start and limit besides the filter fields.
		Map<String, Object> result = new HashMap<String, Object>();
		List<Task> list = taskService.getTaskByPage(start, limit, params);
		// The total is fetched by a separate call with the same arguments, so the grid shows this
		// page of rows together with the overall count.
		int count = taskService.getTaskCount(start, limit, params);
		result.put("datas", list);
		result.put("total", count);
		return result;
	}
	

	@ResponseBody
	@RequestMapping(value = "checkHasSameReport.ajax", params = { "f=*.T0101.checkHasSameReport" })
	public int checkHasSameReport(@RequestParam("summaryId") String summaryId,@RequestParam("ttId") String ttId
			,@RequestParam("reportIds") String[] reportIds,@RequestParam("ssId") String ssId){
		// Any exception is logged and reported to the caller as -1. Otherwise the service's
		// integer is passed through unchanged.
		try {
			return taskService.checkHasSameReport(summaryId,reportIds,ssId,ttId);
		} catch (Exception e) {
			logger.error("", e);
			return -1;
		}
	}
	
	/**
	 * 新建任务的一些初始化
	 * 
	 * @return
	 */
	@RequestMapping(value = "newTaskPage.do", params = { "f=*.T0101.new" })
	@ResponseBody
	public String newTaskPage(@RequestParam("ssId") String ssId) {
		// Everything on the page depends on the main define of this business type. Without one, an
		// error template receives only ssId.
		TaskDefine define = defineService.getMainDefineBySsId(ssId);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ssId", ssId);
		if(define == null)
			return TextTemplateUtil.mergingByClassPath("vm/vine/newTaskError.js", params);
		List<Map<String, String>> flowList = new ArrayList<Map<String, String>>();
		
		// flows holds comma-separated flow ids. For example, "F1,F2" yields two entries, each
		// named by a flowService lookup. An empty value leaves the flow list empty.
		if (null != define && !StringUtil.isEmpty(define.getFlows())) {
			String[] flows = define.getFlows().split(",");
			for (String flowId : flows) {
				Map<String, String> flowMap = new HashMap<String, String>();
				flowMap.put("flowId", flowId);
				flowMap.put("flowName", flowService.getFlow(flowId).getFlowName());
				flowList.add(flowMap);
			}
		}
		
		List<Map<String,String>> freqs = FrequenceModel.getFreqs(ssId);
		params.put("freqs", freqs);
		params.put("summaryTypes", summaryTypeMapper.getSummaryTypesBySsId(ssId));
		params.put("flows", flowList);

		// The define's report SQL decides which reports are offered for selection in the template.
		String reportSql = define.getReportSql();
		
		params.put("reportList", defineService.getReportList(reportSql));
		params.put("dependList", defineService.getDependList());
		// busTypes always holds exactly one entry, the main define found above.
		List<TaskDefine> busTypes = new ArrayList<TaskDefine>();
		busTypes.add(define);
		params.put("busTypes", busTypes);
		// The logged-in user id is passed so the template can prefill the creator.
		params.put("currentUser", LoginManager.getUserId());
		
		//业务类型所选的日历
		params.put("workCalendars",workCalendarService.getWorkCalendars(ssId));
		
		return TextTemplateUtil.mergingByClassPath("vm/vine/newTask.js", params);
	}

	/**
	 * 保存新建任务
	 * 
	 * @param task
	 * @param reportIds
	 *            报表ID
	 * @param params
	 *            报表参数
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "newTaskDo.ajax", params = { "f=*.T0101.save" })
	public Object newTaskDo(Task task,
			@RequestParam(value = "reportIds", required = true) String[] reportIds,
			@RequestParam(value = "dependTypes", required = false) String[] dependTypes,
			@RequestParam(value = "flagIds", required = false) String[] flagIds,
			@RequestParam(value = "params", required = false) String[] params) {
		try {
			// 查是否存在相同的模版ID
			Task tt = taskService.getTaskByTTId(task.getTtId());
			// Any non-empty lookup result for this ttId means the template id is taken, and the
			// save is rejected before any report check.
			if (!StringUtil.isEmpty(tt)) {
				return new EasyResult4FormSubmit(false, "任务模板已经存在");
			}

			// Each report id is checked against vine_tt_report. The first id that is already
			// present aborts the save and is named in the message, so a report can be attached to
			// only one template.
			for (int i = 0; i < reportIds.length; i++) {
				// 转义单引号，防止SQL注入
				String sql = "select REPORT_ID from vine_tt_report where REPORT_ID='"
						+ reportIds[i].replace("'", "''") + "'";
				String repId = JdbcSupportDAO.queryForString(sql);
				if (!StringUtil.isEmpty(repId))
					return new EasyResult4FormSubmit(false, "模板id:" + repId
							+ "已存在");
			}

			// Only a positive count from insertTask counts as saved. Zero gives a failure result
			// without an exception.
			int result = taskService.insertTask(task, reportIds, dependTypes, flagIds, params);
			if (result > 0) {
				return new EasyResult4FormSubmit(true, "保存成功！");
			} else {
				return new EasyResult4FormSubmit(false, "任务模板保存失败！！！");
			}
		} catch (Exception e) {
			// The cause's message is preferred, so a wrapped database error shows its underlying
			// text rather than the wrapper's.
			logger.error("任务模板保存失败！！！", e);
			return new EasyResult4FormSubmit(false,
					e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

	}

	/**
	 * 修改任务初始化
	 * 
	 * @return
	 */
	@RequestMapping(value = "modifyTaskPage.do", params = { "f=*.T0101.edit" })
	@ResponseBody
	public String modifyTaskPage(@RequestParam("ssId") String ssId,
			@RequestParam("ttId") String ttId) {
		List<Map<String, String>> freqs = FrequenceModel.getFreqs(ssId);
		
		
		// Uses the same main-define lookup and error template as newTaskPage, so the modify page
		// offers the same flows and reports.
		TaskDefine define = defineService.getMainDefineBySsId(ssId);
		if(define == null)
			return TextTemplateUtil.mergingByClassPath("vm/vine/newTaskError.js", new EasyMap().putValue("ssId", ssId));

		List<Map<String, String>> flowList = new ArrayList<Map<String, String>>();
		if (null != define && !StringUtil.isEmpty(define.getFlows())) {
			String[] flows = define.getFlows().split(",");
			for (String flowId : flows) {
				Map<String, String> flowMap = new HashMap<String, String>();
				flowMap.put("flowId", flowId);
				flowMap.put("flowName", flowService.getFlow(flowId).getFlowName());
				flowList.add(flowMap);
			}
		}

		EasyMap<String, Object> params = new EasyMap<String, Object>();
		params.putValue("summaryTypes",summaryTypeMapper.getSummaryTypesBySsId(ssId));
		params.putValue("freqs", freqs);
		params.putValue("flows", flowList);
		params.putValue("ssId", ssId);
		
		String reportSql = define.getReportSql();
		
		List<Map<String, Object>> reportList = defineService.getReportList(reportSql);
		
		// Holds the reports already linked to this template. They are used to mark entries in the
		// full report list.
		List<Map<String, String>> selectReport = defineService.getSelectReportList(ssId, ttId);
		// 此处在查一次数据，为选中的报表
		for (Map<String, Object> report : reportList) {
			for (Map<String, String> selected : selectReport) {
				if (null != report.get("REPORTKEY")) {
					if (selected.get("REPORT_ID").equals(
							report.get("REPORTKEY"))) {
						report.put("ISCHECKED", "Y");
						break;
					}
				}
			}
		}
		params.putValue("reportList", reportList);
		params.putValue("dependList", defineService.getDependList());
		// Supplies the dependencies already saved for this template so the form can show them.
		params.putValue("dependInfoList", dependInfoService.getDependInfoList4TT(ttId, ssId));
		
		List<TaskDefine> busTypes = new ArrayList<TaskDefine>();
		busTypes.add(define);
		params.putValue("busTypes", busTypes);
		
		//所有的的工作日历
		params.putValue("workCalendars", workCalendarService.getWorkCalendars(ssId));
		
		return TextTemplateUtil.mergingByClassPath("vm/vine/modifyTask.js", params);
	}

	/**
	 * 保存修改后的任务
	 * 
	 * @param task
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "modifyTaskDo.ajax", params = { "f=*.T0101.edit" })
	public Object modifyTaskDo(Task task,
			@RequestParam(value = "reportIds", required = true) String[] reportIds,
			@RequestParam(value = "dependTypes", required = false) String[] dependTypes,
			@RequestParam(value = "flagIds", required = false) String[] flagIds,
			@RequestParam(value = "params", required = false) String[] params) {
		try {

			// Unlike newTaskDo, this does no duplicate template or report checks. Success is
			// reported whenever modifyTask returns without throwing.
			taskService.modifyTask(task, reportIds, dependTypes, flagIds, params);
			return new EasyResult4FormSubmit(true, "修改成功！");
		} catch (Exception e) {
			logger.error("任务模板修改失败！！！", e);
			return new EasyResult4FormSubmit(false,
					e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

	}

	/***
	 * 发布任务
	 * 
	 * @param taskInstance
	 *            格式：taskTemplateId表示任务模板id，dataDate表示发送日期，freq表示周期
	 * @return { "msg" : "任务发布失败" }
	 */
	@ResponseBody
	@RequestMapping(value = "sendTask.ajax", params = { "f=*.T0101.send" })
	public Object sendTaskDo(TaskInstance taskInstance) {
		// The service's result object is returned as is, with the current user recorded as the
		// deployer.
		return taskService.deployTask(taskInstance,LoginManager.getUserId());
	}

	/**
	 * 重发任务
	 * 
	 * @param taskInstance
	 *            格式：taskTemplateId表示任务模板id，dataDate表示发送日期，freq表示周期
	 * @param ssId
	 *            任务模板关联的业务类型
	 * @return { "msg" : "任务发布失败" }
	 */
	@ResponseBody
	@RequestMapping(value = "reSendTask.ajax", params = { "f=*.T0101.send" })
	public String reSendTaskDo(TaskInstance taskInstance,
			@RequestParam("ssId") String ssId) {
	
			// Both deletions for this template and date must succeed before redeploying. If either
			// throws, the request ends with a message and nothing is deployed.
			try {
				
				//先删除该日期下的任务及其关联的机构以及报表
				taskInstanceService.deleteSsTaskInstance(ssId, taskInstance.getTaskTemplateId(), taskInstance.getDataDate());
				taskInstanceService.deleteTaskInstance(taskInstance.getTaskTemplateId(), taskInstance.getDataDate());
				logger.debug("删除任务及其关联的机构和报表成功");
			} catch (Exception e) {
				logger.error("删除任务失败",e);
				return "删除任务失败";
			}
			
			// The extra "Y" argument is what separates a resend from sendTaskDo's two-argument
			// deploy. Only the message text of the result reaches the client.
			EasyResult4FormSubmit result = taskService.deployTask(taskInstance,LoginManager.getUserId(),"Y");
		
		return result.getMsg();
	}
	
	/**
	 * 计算flagId
	 * @param sql
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "flagIdList.ajax", params = { "f=*.T0101"})
	public List<Map<String,Object>> getFlagIdList( 
			@RequestParam("sql") String sql
			) {
		// The SQL text from the request is handed to the service, and the rows it returns are sent
		// back as JSON.
		return taskService.getFlagIdList(sql);
	}

	/**
	 * 删除任务模板
	 * @param ttId
	 * @param ssId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deleteTaskDo.ajax", params = { "f=*.T0101.delete" })
	public String deleteTask(@RequestParam("ttId") String ttId, @RequestParam("ssId") String ssId) {
		// The instance list is read before the template is deleted, so the instances are still
		// found by ttId.
		List<TaskInstance> instanceList = taskInstanceService.getTaskInstanceList(ttId);
		try {
			taskService.deleteTask(ttId,ssId);
			// Success is detected by comparing the exact text that deleteTaskInstance returns.
			// Changing that message there would make every deletion here report failure.
			if (!"删除任务及其关联的机构和报表成功".equals(deleteTaskInstance(instanceList,ssId))) {
				return "任务模板删除失败！";
			}
			return "任务模板删除成功！";
		} catch (Exception e) {
			return "任务模板删除失败！";
		}
	}

	/**
	 * 跳转页面
	 * @param modelMap
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value = "taskInstanceList.do", params = { "f=*.T0102.query" })
	public String gotoTaskInstanceManage(ModelMap modelMap,@RequestParam("ssId") String ssId) {
		// The instance panel is rendered first and then embedded into the tab template. This
		// produces the same panel that taskInstance.do returns.
		EasyMap<String, Object> params = new EasyMap<String, Object>();
		params.putValue("ssId", ssId);
		params.putValue("templateIdAndNames", taskService.getTmpIdAndNames(ssId));
		String panel=TextTemplateUtil.mergingByClassPath("vm/vine/taskInstance.js", params );
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/vine/taskInstanceTab.js",
				new EasyMap().putValue("ssId", ssId).putValue("panel", panel)));
		return "nojsp";
	}
	
	/**
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value = "taskInstance.do", params = { "f=*.T0101.taskInstance" })
	@ResponseBody
	public String taskInstance(@RequestParam("ssId") String ssId){
		EasyMap<String, Object> params = new EasyMap<String, Object>();
		params.putValue("ssId", ssId);
		params.putValue("templateIdAndNames", taskService.getTmpIdAndNames(ssId));
		return TextTemplateUtil.mergingByClassPath("vm/vine/taskInstance.js", params );
	}

	@RequestMapping(value = "getTaskInstances.ajax", params = { "f=*.T0101.getTaskInstances" })
	@ResponseBody
	public Map<String,Object> getTaskInstances(@RequestParam("ssId") String ssId,@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam Map<String, String> conditionMap) {
		// The ssId filter is written under the key "f.t.ss_id:eq", replacing any client value with
		// that key. The same map, which still holds start and limit, is then used for both the
		// page query and the count.
		conditionMap.put("f.t.ss_id:eq", ssId);
		List<Map<String, Object>> reportData = taskInstanceService.getTaskInstances(start,limit,conditionMap);
		int count = taskInstanceService.getInstancesCount(conditionMap);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", count);
		map.put("taskInstances", reportData);
		return map;
	}

	@RequestMapping(value = "deleteTaskInstance.ajax", params = { "f=*.T0101.deleteTaskInstance" })
	@ResponseBody
	public String deleteTaskInstance(@RequestBody List<TaskInstance> taskInstanceKeys,@RequestParam("ssId") String ssId) {
		try {
			// For each key, the business-type records are deleted before the instance itself. An
			// exception stops the loop, and the calls already made for earlier keys stand.
			for (TaskInstance key : taskInstanceKeys) {
				//先删除该日期下的任务及其关联的机构以及报表
				taskInstanceService.deleteSsTaskInstance(ssId, key.getTaskTemplateId(), key.getDataDate());
				taskInstanceService.deleteTaskInstance(key.getTaskTemplateId(), key.getDataDate());
				
			}
			// deleteTask compares this exact success text, so it must stay unchanged.
			return "删除任务及其关联的机构和报表成功";
		} catch (Exception e) {
			logger.error("删除任务失败",e);
			return "删除任务失败:"+e.getMessage();
		}
		
	}
	
	@RequestMapping(value = "checkDefine.ajax", params = { "f=*.T0101.checkDefine" })
	@ResponseBody
	public List<Map<String,String>> checkDefine(@RequestParam("ttId") String ttId,@RequestParam("dataDate") String dataDate,
			@RequestParam("ssId") String ssId){
		return taskService.getCheckDependInfo(ttId, dataDate, ssId);
	}
	
	@RequestMapping(value = "finishTaskInstance.ajax", params = { "f=*.T0101.finishTaskInstance" })
	@ResponseBody
	public String finishTaskInstance(@RequestBody List<TaskInstance> taskInstanceKeys,@RequestParam("ssId") String ssId) {
		try {
			// All keys are passed to the service in one call. Any exception becomes a failure
			// message that includes the exception text.
			taskInstanceService.finishTaskInstance(ssId, taskInstanceKeys);
			return "操作成功";
		} catch (Exception e) {
			logger.error("完成任务失败",e);
			return "完成任务失败:"+e.getMessage();
		}
		
	}
	
	@RequestMapping(value = "refreshTaskInstance.ajax", params = { "f=*.T0101.refreshTaskInstance" })
	@ResponseBody
	public String refreshTaskInstance( @RequestParam("ttId") String ttId,@RequestParam("dataDate") String dataDate) {
		try {
			// The service's own string is returned on success. An exception becomes a failure
			// message with its text.
			return taskService.refreshTaskInstance(ttId, dataDate);
			
		} catch (Exception e) {
			logger.error("完成任务失败",e);
			return "完成任务失败:"+e.getMessage();
		}
		
		
	}
	
	@RequestMapping(value = "taskInstanceById.ajax", params = { "f=*.T0101.taskInstanceById" })
	@ResponseBody
	public String taskInstanceById(@RequestParam("ttId") String ttId){
		// The task is serialized to a JSON string here, not by the framework's response
		// conversion.
		Task task = taskService.getTaskWithTTId(ttId);
		return StringUtil.jsonFromObject(task);
		
	}

	@SuppressWarnings("unused")
	@RequestMapping(value = "getFlowChart.do", params = { "f=*.T0101.getFlowChart" })
	@ResponseBody
	public String getFlowChart(@RequestParam("ssId") String ssId,
			@RequestParam("ttName") String ttName,
			@RequestParam("templateId") String templateId,
			@RequestParam("ttId") String ttId,
			@RequestParam("dataDate") String dataDate,
			@RequestParam("instId") String instId,
			@RequestParam("instName") String instName,
			@RequestParam("reportId") String reportId,
			@RequestParam("flowId") String flowId,
			@RequestParam("noStepId") String noStepId,
			@RequestParam("verifyStatus") String verifyStatus
			) {
		
		
		// Only flowId is used to build the model. Every other parameter is still required by
		// @RequestParam, so callers must send them all.
		Map<String,Object> model = new HashMap<String,Object>();
		
		List<Action> actions = flowMapper.getActions(flowId);
		model.put("actionList", actions);//获取action的值
		return TextTemplateUtil.mergingByClassPath("vm/vine/notPassInfos.js", model);
	}
	
	@ResponseBody
	@RequestMapping(value = "getSteps.ajax", params = { "f=*.T0101.getSteps" })
	public Object getSteps( 
			@RequestParam("flowId") String flowId,
			@RequestParam("noStepId") String noStepId 
			) {
		// The steps come from a LinkedHashMap, so the returned values keep the flow's insertion
		// order. noStepId is accepted but not read.
		LinkedHashMap<String,  Step> steps = flowService.getFlow(flowId).getSteps();
		
		return steps.values();
	}

}
