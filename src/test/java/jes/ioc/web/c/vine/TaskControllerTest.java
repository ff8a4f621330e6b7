/*
 * Drives the task template and task instance endpoints through MockMvc on the example subsystem
 * DIS, which is loaded before each test, then checks the returned JSON or script text and the rows
 * left in the database. Steps build on one another within a test: task saves a template through
 * newTaskDo.ajax, send issues it for the November 2026 period, and later calls read, resend,
 * refresh, finish or delete what those steps created. Two plugin beans record what the server
 * reports while sending or finishing, so their lists are cleared before a test reads them.
 */
package jes.ioc.web.c.vine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Arrays;
import java.util.List;

import jes.TestPlugins;
import jes.VineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Task jobs over the README's example subsystem DIS.
 */
public class TaskControllerTest extends VineTestSupport {
	/**
	 * Plugin bean whose events list gathers the names raised during a send, each one written as
	 * subsystem, event and institution.
	 */
	@Autowired
	private TestPlugins.TestEvents events;
	/**
	 * Plugin bean whose finished list gathers the subsystem, template and data date of each
	 * finished instance.
	 */
	@Autowired
	private TestPlugins.TestFinish finish;

	@Before
	public void example() {
		loadExample();
	}

	/** saves a monthly task of flow DIS_FLOW through newTaskDo.ajax */
	private String task(String ttId, String... params) throws Exception {
		// Defaults for a valid save; the caller's params are added on top of them, so each test
		// sets its own reports, dependencies or timeout per template.
		List<String> all = Arrays.asList("f", "*.T0101.save", "ssId", "DIS", "busType", "DIS", "ttId", ttId, "ttName", "任务" + ttId, "frequency", "M",
				"flowId", "DIS_FLOW", "bankTree", "DIS_TREE", "bankTreeType", "0", "schedulerId", "1", "offsetDay", "1", "params", "");
		// Reads the body as UTF-8 so the Chinese messages compare intact.
		return perform(with(with(get("/newTaskDo.ajax"), all.toArray(new String[0])), params)).getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Any day in the month works: the monthly template maps 2026-11-15 to the period ending
	 * 2026-11-30, as the success message of the send test shows.
	 */
	private String send(String ttId) throws Exception {
		return call("/sendTask.ajax", "f", "*.T0101.send", "taskTemplateId", ttId, "dataDate", "2026-11-15");
	}

	/**
	 * Checks the view name before reading the script text that the controller puts under content.
	 */
	private String content(MvcResult result, String view) {
		assertEquals(view, result.getModelAndView().getViewName());
		return (String) result.getModelAndView().getModel().get("content");
	}

	@Test
	public void taskListScreenHoldsTheTasks() throws Exception {
		task("T1", "reportIds", "R1");
		String script = content(perform(get("/taskList.do").param("f", "*.T0101.query").param("ssId", "DIS")), "nojsp");
		// The script's frequency list also holds codes the template does not use, such as H.
		assertTrue(script.contains("tasks = [{\"ttName\":\"任务T1\",\"ttId\":\"T1\"}]") && script.contains("{\"code\":\"H\",\"name\":\"半年\"}"));
	}

	@Test
	public void listsAPageOfTasks() throws Exception {
		task("T1", "reportIds", "R1");
		task("T2", "reportIds", "R2", "ttName", "年报");
		// Filters by template name; only T2, saved with the extra ttName 年报, matches, so total is
		// 1.
		String page = call("/getTaskList.ajax", "f", "*.T0101.query", "start", "0", "limit", "5", "ssId", "DIS", "f.t.TT_NAME:like", "年");
		assertTrue(page, page.startsWith("{\"total\":1,\"datas\":[{\"ssId\":\"DIS\",\"busType\":\"DIS\",\"ttId\":\"T2\""));
	}

	@Test
	public void newTaskScreenOffersTheDefineOrSaysItIsMissing() throws Exception {
		// The screen script carries the flow, reports, tree, dependency type, calendar and current
		// user of the DIS define.
		String script = call("/newTaskPage.do", "f", "*.T0101.new", "ssId", "DIS");
		for (String part : new String[] { "\"flowName\":\"报表报送流程\"", "\"REPORTNAME\":\"利润表\"", "\"SUMMARY_ID\":\"DIS_TREE\"", "\"DEPEND_TYPE\":\"DIS_LOADED\"",
				"\"CALENDAR_ID\":\"DIS_CAL\"", "currentUser: \"admin\"" }) {
			assertTrue(part, script.contains(part));
		}
		// An unknown subsystem gets a message naming it instead of a form.
		assertTrue(call("/newTaskPage.do", "f", "*.T0101.new", "ssId", "NONE").contains("\"NONE\" + '没有任务定义"));
	}

	@Test
	public void savesATaskWithReportsAndDependenciesOnce() throws Exception {
		assertEquals("{\"success\":true,\"msg\":\"保存成功！\"}", task("T1", "reportIds", "R1", "reportIds", "R2", "dependTypes", "DIS_LOADED", "flagIds", "R1"));
		// Two reportIds give two vine_tt_report rows, and the flag id goes to vine_depend_info.
		assertEquals(2, count("select count(*) from vine_tt_report where TT_ID = 'T1'"));
		assertEquals("R1", jdbc.queryForObject("select FLAG_ID from vine_depend_info where BUS_ID = 'T1'", String.class));
		// Saving the same ttId again is refused, and so is a new template that claims a report
		// already bound to another template.
		assertTrue(task("T1", "reportIds", "R9").contains("任务模板已经存在"));
		assertTrue(task("T2", "reportIds", "R2").contains("模板id:R2已存在"));
	}

	@Test
	public void modifiesATaskAndReplacesItsReports() throws Exception {
		task("T1", "reportIds", "R1", "dependTypes", "DIS_LOADED", "flagIds", "R1");
		String script = call("/modifyTaskPage.do", "f", "*.T0101.edit", "ssId", "DIS", "ttId", "T1");
		// The edit screen marks T1's report as checked and lists its dependency.
		assertTrue(script, script.contains("{\"REPORTKEY\":\"R1\",\"REPORTNAME\":\"资产负债表\",\"ISCHECKED\":\"Y\"}") && script.contains("\"BUS_ID\":\"T1\""));
		// The update sends no dependTypes, so the saved dependency is dropped while name,
		// frequency and reports are replaced.
		call("/modifyTaskDo.ajax", "f", "*.T0101.edit", "ssId", "DIS", "busType", "DIS", "ttId", "T1", "ttName", "改名", "frequency", "Q", "reportIds", "R2");
		assertEquals("改名Q", jdbc.queryForObject("select TT_NAME || FREQUENCY from vine_task_template", String.class));
		assertEquals("R2", jdbc.queryForObject("select REPORT_ID from vine_tt_report", String.class));
		assertEquals(0, count("select count(*) from vine_depend_info"));
	}

	@Test
	public void countsReportsThatAnotherTaskOfTheTreeUses() throws Exception {
		task("T1", "reportIds", "R1", "reportIds", "R2");
		// T2 asks for R1 and R2, which T1 holds in the same tree, so the count is 2; T1 asking for
		// its own R1 counts 0.
		assertEquals("2", call("/checkHasSameReport.ajax", "f", "*.T0101.checkHasSameReport", "summaryId", "DIS_TREE", "ttId", "T2", "reportIds", "R1,R2", "ssId", "DIS"));
		assertEquals("0", call("/checkHasSameReport.ajax", "f", "*.T0101.checkHasSameReport", "summaryId", "DIS_TREE", "ttId", "T1", "reportIds", "R1", "ssId", "DIS"));
	}

	@Test
	public void sendsATaskOncePerPeriodAndSwitchesAnAutomaticFirstStep() throws Exception {
		// Makes step 1 automatic, so sending moves each status row straight on to step 2.
		jdbc.update("update vine_step set AUTO_STEP_FLAG = 'Y' where STEP_ID = '1'");
		task("T1", "reportIds", "R1", "reportIds", "R2");
		// Clears the list so only events raised by this send are checked.
		events.events.clear();
		assertEquals("{\"success\":true,\"msg\":\"已开始下发任务：任务名称【任务T1】，数据日期【2026-11-30】\"}", send("T1"));
		assertEquals("sent", sent("T1"));
		// 3 institutions x 2 reports, moved on by the action "submit" of the automatic step 1
		assertEquals(6, count("select count(*) from dis_task_inst_status where TT_ID = 'T1' and DATA_DATE = '2026-11-30' and STEP_ID = '2' and STATUS = '已提交'"));
		assertTrue(events.events.toString(), events.events.containsAll(Arrays.asList("DIS.TASKSEND:HQ", "DIS.TASKSEND:B1", "DIS.TASKSEND:B2", "DIS.DIS_FLOW.SUBMIT:B2")));
		// A second send for the same period is refused.
		assertTrue(send("T1").contains("\"success\":false,\"msg\":\"已经下发过当期任务"));
	}

	@Test
	public void aDependencyFailingPastItsTimeoutStopsTheSend() throws Exception {
		// A timeout of 00:00 has already passed and R1 has no loaded instance row, so the
		// dependency fails.
		task("T1", "reportIds", "R1", "dependTypes", "DIS_LOADED", "flagIds", "R1", "timeoutTime", "00:00");
		send("T1");
		assertEquals("timeout", sent("T1"));
		// The stopped send creates no status rows.
		assertEquals(0, count("select count(*) from dis_task_inst_status"));
	}

	@Test
	public void resendReplacesTheStatusRows() throws Exception {
		// Cleared before sending; the resend check then expects a null STATUS on the fresh rows.
		jdbc.update("update vine_action set STATUS_ALIAS = null");
		task("T1", "reportIds", "R1");
		send("T1");
		sent("T1");
		// Moves every status row on to step 3 so the resend has something to reset.
		jdbc.update("update dis_task_inst_status set STEP_ID = '3'");
		assertTrue(call("/reSendTask.ajax", "f", "*.T0101.send", "taskTemplateId", "T1", "dataDate", "2026-11-30", "ssId", "DIS").startsWith("已开始下发任务"));
		assertEquals("sent", sent("T1"));
		// Three institutions times one report give three rows back at step 1, and the removal of
		// the old instance is logged once.
		assertEquals(3, count("select count(*) from dis_task_inst_status where STEP_ID = '1' and STATUS is null"));
		assertEquals(1, count("select count(*) from jes_audit_log where OPER_TYPE = '删除任务实例'"));
	}

	@Test
	public void listsTheRowsOfAFlagIdQuery() throws Exception {
		assertEquals("[{\"TEMPLATE_ID\":\"R1\"},{\"TEMPLATE_ID\":\"R2\"}]",
				call("/flagIdList.ajax", "f", "*.T0101", "sql", "select TEMPLATE_ID from dis_template_info where SS_ID = 'DIS'"));
		// only the FLAG_ID_SQL of a dependency type runs
		assertEquals("[]", call("/flagIdList.ajax", "f", "*.T0101", "sql", "select TEMPLATE_ID from dis_template_info order by 1"));
	}

	@Test
	public void deletingATaskDeletesAllThatBelongsToIt() throws Exception {
		// Saves reports, a dependency and a timeout so each related table gets a row, then adds a
		// role resource, an older instance and its status row by hand.
		task("T1", "reportIds", "R1", "dependTypes", "DIS_LOADED", "flagIds", "R1", "timeoutTime", "00:00");
		jdbc.update("insert into jes_role_resource values ('DIS', 'TASK_TEMPLATE_TPL', 'T1')");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID, DATA_DATE) values ('T1', '2026-10-31')");
		jdbc.update("insert into dis_task_inst_status(TT_ID, DATA_DATE) values ('T1', '2026-10-31')");
		assertEquals("任务模板删除成功！", call("/deleteTaskDo.ajax", "f", "*.T0101.delete", "ttId", "T1", "ssId", "DIS"));
		// Every table must be empty afterwards, including the older instance of 2026-10-31.
		for (String table : new String[] { "vine_task_template", "vine_tt_report", "vine_depend_info", "jes_role_resource", "vine_task_instance", "dis_task_inst_status" }) {
			assertEquals(table, 0, count("select count(*) from " + table));
		}
	}

	@Test
	public void instanceScreensHoldTheTemplatesWithInstances() throws Exception {
		task("T1", "reportIds", "R1");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID, DATA_DATE) values ('T1', '2026-10-31')");
		// The instance list script opens the instance tab and lists the template that has an
		// instance.
		String page = content(perform(get("/taskInstanceList.do").param("f", "*.T0102.query").param("ssId", "DIS")), "nojsp");
		assertTrue(page.contains("vine.taskTabs(\"DIS\", '任务实例')") && page.contains("templates = [{\"TT_NAME\":\"任务T1\",\"TT_ID\":\"T1\"}]"));
		// The other instance screen loads its rows from getTaskInstances.ajax.
		assertTrue(call("/taskInstance.do", "f", "*.T0101.taskInstance", "ssId", "DIS").contains("getTaskInstances.ajax"));
	}

	@Test
	public void listsAPageOfInstances() throws Exception {
		task("T1", "reportIds", "R1");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID, DATA_DATE, TASK_STATUS) values ('T1', '2026-10-31', 'sent'), ('T1', '2026-11-30', 'sent')");
		// Of the two sent periods, the DATA_DATE filter keeps one, joined with its template name.
		String page = call("/getTaskInstances.ajax", "f", "*.T0101.getTaskInstances", "ssId", "DIS", "start", "0", "limit", "5", "f.i.DATA_DATE:eq", "2026-11-30");
		assertTrue(page, page.startsWith("{\"total\":1,") && page.contains("\"DATA_DATE\":\"2026-11-30\"") && page.contains("\"TT_NAME\":\"任务T1\""));
	}

	@Test
	public void deletesInstancesWithTheirStatusRows() throws Exception {
		task("T1", "reportIds", "R1");
		send("T1");
		sent("T1");
		// The instances to delete arrive as a JSON array in the request body.
		perform(post("/deleteTaskInstance.ajax").param("f", "*.T0101.deleteTaskInstance").param("ssId", "DIS").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"taskTemplateId\":\"T1\",\"dataDate\":\"2026-11-30\"}]"));
		// Both the instance and its status rows are removed, and an audit row records the
		// subsystem.
		assertEquals(0, count("select count(*) from vine_task_instance") + count("select count(*) from dis_task_inst_status"));
		assertEquals("DIS", jdbc.queryForObject("select SS_ID from jes_audit_log", String.class));
	}

	@Test
	public void checksEachDependency() throws Exception {
		task("T1", "reportIds", "R1", "dependTypes", "DIS_LOADED", "flagIds", "R1");
		// A dependency type whose SQL cannot run is reported with its own error status, next to
		// the failing DIS_LOADED check.
		jdbc.update("insert into vine_depend_type values ('BROKEN', '1', null, 'select from nowhere')");
		jdbc.update("insert into vine_depend_info(SS_ID, BUS_ID, FOR_WHAT, DEPEND_TYPE) values ('DIS', 'T1', 'TASK_TEMPLATE', 'BROKEN')");
		String checked = call("/checkDefine.ajax", "f", "*.T0101.checkDefine", "ttId", "T1", "dataDate", "2026-11-30", "ssId", "DIS");
		assertTrue(checked, checked.contains("\"STATUS\":\"未通过\"") && checked.contains("\"STATUS\":\"检查依赖错误\""));
		// A template instance row for R1 in that period makes the DIS_LOADED check pass.
		jdbc.update("insert into dis2_template_instance values ('R1', 'T1', '2026-11-30')");
		assertTrue(call("/checkDefine.ajax", "f", "*.T0101.checkDefine", "ttId", "T1", "dataDate", "2026-11-30", "ssId", "DIS").contains("\"STATUS\":\"通过\""));
	}

	@Test
	public void finishesInstancesAndTellsThePlugins() throws Exception {
		// Only the instance row is needed here; no template is saved.
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID, DATA_DATE, TASK_STATUS) values ('T1', '2026-11-30', 'sent')");
		finish.finished.clear();
		assertEquals("操作成功", perform(post("/finishTaskInstance.ajax").param("f", "*.T0101.finishTaskInstance").param("ssId", "DIS")
				.contentType(MediaType.APPLICATION_JSON).content("[{\"taskTemplateId\":\"T1\",\"dataDate\":\"2026-11-30\"}]")).getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8));
		// Finishing sets the status to finish and stamps END_TIME, and the plugin is told once.
		assertEquals(1, count("select count(*) from vine_task_instance where TASK_STATUS = 'finish' and END_TIME is not null"));
		assertEquals(Arrays.asList("DIS:T1:2026-11-30"), finish.finished);
	}

	@Test
	public void refreshAddsTheMissingStatusRows() throws Exception {
		task("T1", "reportIds", "R1", "reportIds", "R2");
		send("T1");
		sent("T1");
		// Removes every row of institution B2 and of report R2, so two of the six institution and
		// report pairs remain.
		jdbc.update("delete from dis_task_inst_status where INST_ID = 'B2' or REPORT_ID = 'R2'");
		assertEquals("操作成功！", call("/refreshTaskInstance.ajax", "f", "*.T0101.refreshTaskInstance", "ttId", "T1", "dataDate", "2026-11-30"));
		// Counts distinct pairs, so refresh must bring all six back.
		assertEquals(6, count("select count(distinct INST_ID || REPORT_ID) from dis_task_inst_status where DATA_DATE = '2026-11-30'"));
		jdbc.update("update vine_task_define set SELECT_INSTANCE_SQL = null");
		// The define is cached, so the cache is cleared for the null SQL to take effect.
		jes.utils.CacheUtil.clearCache("vine_task_define");
		assertEquals("未配置刷新参数", call("/refreshTaskInstance.ajax", "f", "*.T0101.refreshTaskInstance", "ttId", "T1", "dataDate", "2026-11-30"));
	}

	@Test
	public void answersATaskAndTheActionsAndStepsOfItsFlow() throws Exception {
		task("T1", "reportIds", "R1");
		// Answers the saved template as JSON.
		assertTrue(call("/taskInstanceById.ajax", "f", "*.T0101.taskInstanceById", "ttId", "T1").startsWith("{\"ssId\":\"DIS\",\"busType\":\"DIS\",\"ttId\":\"T1\",\"ttName\":\"任务T1\""));
		String chart = call("/getFlowChart.do", "f", "*.T0101.getFlowChart", "ssId", "DIS", "ttName", "", "templateId", "", "ttId", "T1", "dataDate", "2026-11-30",
				"instId", "", "instName", "", "reportId", "", "flowId", "DIS_FLOW", "noStepId", "", "verifyStatus", "");
		// The chart data holds the flow's actions, such as pass.
		assertTrue(chart, chart.contains("\"actionId\":\"pass\",\"actionName\":\"审核通过\""));
		String steps = call("/getSteps.ajax", "f", "*.T0101.getSteps", "flowId", "DIS_FLOW", "noStepId", "");
		// With an empty noStepId, both step 1 and the final step 3 appear in the list.
		assertTrue(steps, steps.startsWith("[{\"flowId\":\"DIS_FLOW\",\"stepId\":\"1\"") && steps.contains("\"stepId\":\"3\",\"stepName\":\"完成\""));
	}
}
