/*
 * Serves a task calendar page and the ajax query behind it. taskCalendar merges a JavaScript
 * template with the subsystem id and the task template ids and names. queryTaskCalendar loads the
 * recorded task instances for one query field and condition, then rebuilds each task's schedule
 * from its frequency by stepping period by period backward and forward from today. Past periods
 * are marked run or not run by matching them against the recorded instances, and later periods are
 * listed as not run. The combined list is paged by start and limit and returned with its total.
 */
package jes.ioc.web.c.vine;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.TaskService;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.vine.entity.Task;
import jes.vine.entity.TaskInstance;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 主要功能: 任务日历界面controller
 * 
 */
@Controller
public class TaskCalendarController {

	/**
	 * Supplies the recorded task instances that generated periods are matched against.
	 */
	@Autowired
	private  TaskInstanceService taskInstanceService;
		
	/**
	 * Supplies task definitions, whose frequency and offset day drive the schedule generation.
	 */
	@Autowired
	private  TaskService taskService;
	
	
	/**
	 * @param mm 模板数据映射器
	 * @param ssId 子系统id
	 * @return 视图名
	 */
	@RequestMapping(value ="taskCalendar.do", params="f=*.0302")
	public String taskCalendar(ModelMap mm,@RequestParam(value = "ssId") String ssId){
		// Variables merged into the calendar template.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ssId", ssId);
		// An empty result is replaced with an empty string; otherwise the service is called a
		// second time for the value that is stored.
		map.put("taskInstances", StringUtil.isEmpty(taskService.getTmpIdAndNames(ssId))?"":taskService.getTmpIdAndNames(ssId));
		// The rendered script goes into the model as "content" for the "nojsp" view.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/vine/taskCalendar.js", map));
		return "nojsp";
	}
	
	
	@ResponseBody
    @RequestMapping(value = "queryTaskCalendar.ajax", params = "f=*.0302.query")
	public Object queryTaskCalendar(@RequestParam(value = "ssId") String ssId,
			@RequestParam(value = "start") int start,
			@RequestParam(value = "limit") int limit,
			@RequestParam(value = "beforeScope") String beforeScope,
			@RequestParam(value = "behindScope") String behindScope,
			@RequestParam(value = "queryType") String queryType,
			@RequestParam(value = "condition") String condition) {
		List<TaskInstance> taskInstances = new LinkedList<TaskInstance>();
	// The sub type is the text between the first "." and the first ":", so "a.DATA_DATE:x" gives
	// "DATA_DATE". If either character is missing, substring throws.
	String subQueryType = queryType.substring(queryType.indexOf(".") + 1, queryType.indexOf(":"));
	// The raw queryType is used as the key and condition as the value; these are the instances
	// used to mark periods as run.
	List<TaskInstance> runTaskInstances = taskInstanceService.queryTaskInstances(new EasyMap().putValue(queryType, condition));	
	if ("TASK_TEMPLATE_ID".equals(subQueryType)) {
			Task task = taskService.getTaskByTTId(condition);			
			if (task != null) {
				FrequenceType freqType = FrequenceType.getTypeByString(task.getFrequency());
				// A frequency that getInstance cannot map gives null, so the loop condition below
				// skips the task entirely.
				Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);
				// 从今天向前遍历到beforeScope, 再向后遍历到behindScope；频度无法识别时没有周期
				for (int i = 0, j = 1; f != null;) {
					// The backward pass starts at prev(1), while the forward pass starts at
					// next(0). Entries are therefore added newest first going back, then oldest
					// first going forward.
					Frequence fp = f.prev(j++);		
					// Dates are compared as strings, so the order is correct only when all dates
					// share one sortable format. The first period earlier than beforeScope ends
					// the backward pass.
					if (beforeScope.compareTo(fp.getDataDate()) > 0) {
						for (; ;) {
							// The forward pass adds a plain "未运行" entry for each period up to and
							// including behindScope. It adds none if next(0) already falls after
							// behindScope.
							Frequence fn = f.next(i++);
							if (behindScope.compareTo(fn.getDataDate()) < 0) {
								break;
							}
							TaskInstance nextRun = new TaskInstance();
							nextRun.setTaskTemplateId(task.getTtId());
							nextRun.setDataDate(fn.getDataDate());
							nextRun.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(), fn.getDataDate()));
							nextRun.setIsRun("未运行");
							taskInstances.add(nextRun);
						}
						break;
					}
					TaskInstance prevRun = new TaskInstance();
					prevRun.setTaskTemplateId(task.getTtId());
					prevRun.setDataDate(fp.getDataDate());
					prevRun.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(), fp.getDataDate()));
					// Defaults to red "not run" and turns green only if a recorded instance
					// matches.
					prevRun.setIsRun("<div style='color:red'>"+ "未运行"+"</div>");					
					for (TaskInstance runTaskInstance : runTaskInstances) {
						// A match needs the same template id and data date. If several match, the
						// last one's send time and status win.
						if (runTaskInstance.getTaskTemplateId().equals(task.getTtId()) && runTaskInstance.getDataDate().equals(fp.getDataDate())) {
							prevRun.setSendTime(runTaskInstance.getSendTime());
							prevRun.setIsRun("<div style='color:green'>"+ "已运行"+"</div>");
							prevRun.setTaskStatus(runTaskInstance.getTaskStatus());
						}					
					}
					taskInstances.add(prevRun);					
				}
			}
		} else if ("DATA_DATE".equals(subQueryType)) {
			// Every task of the subsystem is scanned for periods whose data date equals the
			// condition.
			List<Task> tasks = taskService.getAllTaskBySsId(ssId);
			for (Task task : tasks) {
				FrequenceType freqType = FrequenceType.getTypeByString(task.getFrequency());
				Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);
				if (f == null) {
					continue;
				}
				// Unlike the template branch, the backward pass here starts at prev(0) and the
				// forward pass starts at next(1).
				for (int i = 1, j = 0;;) {
					Frequence fp = f.prev(j++);
					// Once a period falls before the condition, the backward pass ends and the
					// forward pass scans up to the condition. It keeps only an exact date match.
					if (condition.compareTo(fp.getDataDate()) > 0) {
						for (;;) {
							Frequence fn = f.next(i++);
							if (condition.compareTo(fn.getDataDate()) < 0) {
								break;
							}
							if (!condition.equals(fn.getDataDate())) {
								continue;
							}
							TaskInstance nextRun = new TaskInstance();
							nextRun.setTaskTemplateId(task.getTtId());
							nextRun.setDataDate(fn.getDataDate());
							nextRun.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(), fn.getDataDate()));
							nextRun.setIsRun("未运行");
							taskInstances.add(nextRun);
						}break;
					}
					// While walking back, only the period dated exactly at the condition is
					// emitted, checked against recorded runs.
					if (condition.equals(fp.getDataDate())) {
						TaskInstance prevRun = new TaskInstance();
						prevRun.setTaskTemplateId(task.getTtId());
						prevRun.setDataDate(fp.getDataDate());
						prevRun.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(), fp.getDataDate()));
						prevRun.setIsRun("<div style='color:red'>"+ "未运行"+"</div>");
						for (TaskInstance runTaskInstance : runTaskInstances) {
							if (runTaskInstance.getTaskTemplateId().equals(task.getTtId()) && runTaskInstance.getDataDate().equals(fp.getDataDate())) {
								prevRun.setSendTime(runTaskInstance.getSendTime());
								prevRun.setIsRun("<div style='color:green'>"+ "已运行"+"</div>");
								prevRun.setTaskStatus(runTaskInstance.getTaskStatus());
							}
						}
						taskInstances.add(prevRun);
					}
				}
			}
		} else if ("SEND_TIME".equals(subQueryType)) {
			List<Task> tasks = taskService.getAllTaskBySsId(ssId);
			for (Task task : tasks) {
				FrequenceType freqType = FrequenceType.getTypeByString(task.getFrequency());
				Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);
				if (f == null) {
					continue;
				}
				for (int i = 1, j = 0;;) {
					Frequence fp = f.prev(j++);
					// Here matching uses the planned start time, derived from the data date with
					// the task's offset day negated, instead of the data date.
					String preBeginTime = DateUtil.getOffsetDay(-task.getOffsetDay(), fp.getDataDate());
					if (condition.compareTo(preBeginTime) > 0) {
						for (;;) {
							Frequence fn = f.next(i++);
							String nextPreBeginTime = DateUtil.getOffsetDay(-task.getOffsetDay(), fn.getDataDate());
							if (condition.compareTo(nextPreBeginTime) < 0) {
								break;
							}
							// Forward periods are added only when their planned start equals the
							// condition.
							if (condition.equals(nextPreBeginTime)) {
								TaskInstance unRun = new TaskInstance();
								unRun.setTaskTemplateId(task.getTtId());
								unRun.setDataDate(fn.getDataDate());
								unRun.setPreBeginTime(nextPreBeginTime);
								unRun.setIsRun("未运行");
								taskInstances.add(unRun);
							}
						}break;
					}
					if (condition.equals(preBeginTime)) {
						TaskInstance prevRun = new TaskInstance();
						prevRun.setTaskTemplateId(task.getTtId());
						prevRun.setDataDate(fp.getDataDate());
						prevRun.setPreBeginTime(preBeginTime);
						prevRun.setIsRun("<div style='color:red'>"+"未运行"+"</div>");						
						for (TaskInstance runTaskInstance : runTaskInstances) {
							// Run status is still matched by data date, not by the planned start
							// time.
							if (runTaskInstance.getTaskTemplateId().equals(task.getTtId()) && runTaskInstance.getDataDate().equals(fp.getDataDate())) {
								prevRun.setSendTime(runTaskInstance.getSendTime());
								prevRun.setIsRun("<div style='color:green'>"+"已运行"+"</div>");
								prevRun.setTaskStatus(runTaskInstance.getTaskStatus());
							}
						}
						taskInstances.add(prevRun);
					}
				}
			}
		}
	int count = taskInstances.size();		
	HashMap<String, Object> hashMap = new HashMap<String, Object>();
	// 分页
	hashMap.put("taskCalendars", taskInstances.subList(Math.min(start, count), start + limit > count ? count : start + limit));
	hashMap.put("total", count);		
	return hashMap;
}
}
