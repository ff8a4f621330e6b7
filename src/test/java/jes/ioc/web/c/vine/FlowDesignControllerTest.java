/*
 * Exercises the flow design controller through MockMvc. Screens return a script under model key
 * jsContent, and .ajax calls answer JSON or plain text while adding, changing and deleting flows,
 * steps, actions, checks and triggers, or downloading flows as INSERT statements. Most tests first
 * build flow F1 with flow() and then assert on the answers and on the rows left in the five vine
 * tables.
 */
package jes.ioc.web.c.vine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import jes.VineTestSupport;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.util.NestedServletException;

public class FlowDesignControllerTest extends VineTestSupport {
	/**
	 * Sent as parameter f with every request.
	 */
	private static final String F = "BSYS.VINE0001";

	/** flow F1: steps 1 and 2, action a1 from 1 to 2 with check c1 and trigger t1, action a2 back */
	private void flow() {
		// Positional columns: flow id, name, first step 1.
		jdbc.update("insert into vine_flow values('F1','报送','1')");
		// Step 2 is inserted before step 1 with STEP_ORDER 1 and 0, so lists and diagrams that
		// follow STEP_ORDER show 填报 first.
		jdbc.update("insert into vine_step(FLOW_ID,STEP_ID,STEP_NAME,PAGE_ID,STEP_ORDER) values('F1','2','审核','audit',1),('F1','1','填报','fill',0)");
		jdbc.update("insert into vine_action(FLOW_ID,ACTION_ID,ACTION_NAME,FROM_STEP_ID,TO_STEP_ID) values('F1','a1','提交','1','2'),('F1','a2','退回','2','1')");
		jdbc.update("insert into vine_action_check(FLOW_ID,ACTION_ID,CHECK_ID,CHECK_TYPE) values('F1','a1','c1','SQL')");
		jdbc.update("insert into vine_action_trigger(FLOW_ID,ACTION_ID,TIGGER_ID,TIGGER_TYPE) values('F1','a1','t1','SQL')");
	}

	private String jsContent(MvcResult result, String view) {
		// Fails on the wrong view, then hands back the script text so the caller can search it.
		assertEquals(view, result.getModelAndView().getViewName());
		return (String) result.getModelAndView().getModel().get("jsContent");
	}

	@Test
	public void flowListScreenRunsItsScript() throws Exception {
		assertTrue(jsContent(perform(get("/testFlow.do").param("f", F)), "nojsp4jsDownload").contains("queryFlowList.ajax"));
	}

	@Test
	public void listsAPageOfFilteredFlows() throws Exception {
		jdbc.update("insert into vine_flow values('F1','报送一','1'),('F2','报送二','1'),('F3','审批','1')");
		// The filter matches F1 and F2, so totalCount is 2; start 1 skips F1 and leaves F2.
		// stepName and steps stay null in the list.
		assertEquals("{\"data\":[{\"flowId\":\"F2\",\"flowName\":\"报送二\",\"firstStep\":\"1\",\"stepName\":null,\"steps\":null}],\"totalCount\":2}",
				call("/queryFlowList.ajax", "f", F, "start", "1", "limit", "5", "f.FLOW_NAME:like", "报送"));
	}

	@Test
	public void addsAFlowWithItsFirstStepOrUpdatesIt() throws Exception {
		// A new flow gets its first step as a vine_step row named 第一步. Calling again with the same
		// id renames the flow without adding a step.
		assertEquals("{\"success\":\"true\"}", call("/addNewFlow.ajax", "f", F, "flowId", "F9", "flowName", "新流程", "firstStep", "1"));
		assertEquals("第一步", jdbc.queryForObject("select STEP_NAME from vine_step where FLOW_ID='F9' and STEP_ID='1'", String.class));
		call("/addNewFlow.ajax", "f", F, "flowId", "F9", "flowName", "改名", "firstStep", "1");
		assertEquals("改名", jdbc.queryForObject("select FLOW_NAME from vine_flow where FLOW_ID='F9'", String.class));
		assertEquals(1, count("select count(*) from vine_step"));
	}

	@Test
	public void modifiesAFlow() throws Exception {
		flow();
		call("/modifyFlow.ajax", "f", F, "flowId", "F1", "flowName", "新名", "firstStep", "2");
		assertEquals("新名2", jdbc.queryForObject("select FLOW_NAME || FIRST_STEP from vine_flow", String.class));
	}

	@Test
	public void deletesAFlowWithAllItsParts() throws Exception {
		flow();
		// An unknown flow id answers false.
		assertEquals("{\"success\":\"false\"}", call("/delFlow.ajax", "f", F, "ssId", "BSYS", "flowId", "nope"));
		assertEquals("{\"success\":\"true\"}", call("/delFlow.ajax", "f", F, "ssId", "BSYS", "flowId", "F1"));
		// One query sums the rows of all five tables, and deleting F1 must leave zero.
		assertEquals(0, count("select (select count(*) from vine_flow) + (select count(*) from vine_step) + (select count(*) from vine_action)"
				+ " + (select count(*) from vine_action_check) + (select count(*) from vine_action_trigger) from dual"));
	}

	@Test
	public void designScreenHoldsNodesAndLinks() throws Exception {
		flow();
		String script = jsContent(perform(get("/flowDesign.do").param("f", F).param("ssId", "BSYS").param("flowId", "F1").param("flowName", "a'b")),
				"nojsp4js");
		// Node x positions are 175 times STEP_ORDER: order 0 gives 0 and order 1 gives 175.
		assertTrue(script, script.contains("\"nodeDataArray\":[{\"loc\":\"0 -0\",\"text\":\"填报\",\"id\":\"1\",\"key\":\"1\"},{\"loc\":\"175 -0\",\"text\":\"审核\""));
		assertTrue(script.contains("\"actionId\":\"a2\""));
		// The quote in the flow name is escaped as \' inside the script.
		assertTrue(script.contains("a\\'b"));
	}

	@Test
	public void savingLinksRenamesAndDeletesActions() throws Exception {
		flow();
		// With delFlag Y, a1 is removed together with its check and trigger, and a2 is renamed 驳回.
		// The link without actionId adds no row, since exactly one action remains.
		perform(post("/modifyFlowLink.ajax").param("f", F).param("flowId", "F1").param("delFlag", "Y").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"actionId\":\"a2\",\"from\":\"2\",\"to\":\"1\",\"text\":\"驳回\"},{\"from\":\"1\",\"to\":\"1\",\"text\":\"new\"}]"));
		assertEquals("a2驳回", jdbc.queryForObject("select ACTION_ID || ACTION_NAME from vine_action", String.class));
		assertEquals(0, count("select count(*) from vine_action_check") + count("select count(*) from vine_action_trigger"));
	}

	@Test
	public void savingNodesRenamesAndDeletesSteps() throws Exception {
		flow();
		// Only step 2 is sent, so step 1 is deleted and step 2 renamed.
		perform(post("/modifyFlowNode.ajax").param("f", F).param("flowId", "F1").param("delFlag", "Y").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"key\":\"2\",\"id\":\"2\",\"text\":\"复核\"}]"));
		assertEquals("2复核", jdbc.queryForObject("select STEP_ID || STEP_NAME from vine_step", String.class));
	}

	@Test
	public void listsStepsInTheirOrderAndActions() throws Exception {
		flow();
		String steps = call("/getStepList.ajax", "f", F, "flowId", "F1");
		// 填报 (STEP_ORDER 0) comes before 审核 although it was inserted second.
		assertTrue(steps, steps.indexOf("填报") < steps.indexOf("审核"));
		assertTrue(call("/actionDetail.ajax", "f", F, "flowId", "F1").contains("\"actionId\":\"a2\",\"actionName\":\"退回\""));
	}

	@Test
	public void addsActionsAndRefusesANonNumericFromStep() throws Exception {
		flow();
		// The id pads the from step to three digits and appends the to step, so 2 to 3 gives
		// action002_3. The empty name becomes 事件2.
		assertTrue(call("/addNewAction.ajax", "f", F, "flowId", "F1", "fromStepId", "2", "toStepId", "3", "actionName", "").contains("\"actionId\":\"action002_3\""));
		assertEquals("事件2", jdbc.queryForObject("select ACTION_NAME from vine_action where ACTION_ID='action002_3'", String.class));
		// a second link from step 2 keeps the first; an existing link takes the new name
		call("/addNewAction.ajax", "f", F, "flowId", "F1", "fromStepId", "2", "toStepId", "4", "actionName", "");
		// An existing link 1→2 returns its id a1 and takes the new name.
		assertTrue(call("/addNewAction.ajax", "f", F, "flowId", "F1", "fromStepId", "1", "toStepId", "2", "actionName", "上报").contains("\"actionId\":\"a1\""));
		assertEquals("a1上报", jdbc.queryForObject("select ACTION_ID || ACTION_NAME from vine_action where FROM_STEP_ID='1'", String.class));
		try {
			// A non-numeric from step surfaces as a NumberFormatException wrapped by the servlet
			// layer.
			call("/addNewAction.ajax", "f", F, "flowId", "F1", "fromStepId", "x", "toStepId", "1", "actionName", "n");
			fail();
		} catch (NestedServletException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
		assertEquals("success", call("/addOneAction.ajax", "f", F, "flowId", "F1", "actionId", "a3", "fromStepId", "1", "toStepId", "1"));
		// The same action id a second time answers fail.
		assertEquals("fail", call("/addOneAction.ajax", "f", F, "flowId", "F1", "actionId", "a3", "fromStepId", "1", "toStepId", "1"));
		// a1, a2, action002_3, action002_4 and a3 make five actions.
		assertEquals(5, count("select count(*) from vine_action"));
	}

	@Test
	public void modifiesAndDeletesActions() throws Exception {
		flow();
		assertEquals("{\"success\":\"true\"}", call("/modifyAction.ajax", "f", F, "flowId", "F1", "actionId", "a1", "actionName", "上报", "fromStepId", "1", "toStepId", "2"));
		// An unknown action answers false and leaves a1 as it was.
		assertEquals("{\"success\":\"false\"}", call("/modifyAction.ajax", "f", F, "flowId", "F1", "actionId", "zz", "actionName", "x"));
		assertEquals("上报", jdbc.queryForObject("select ACTION_NAME from vine_action where ACTION_ID='a1'", String.class));
		call("/delAction.ajax", "f", F, "flowId", "F1", "actionId", "a1");
		// Deleting a1 also deletes its check c1.
		assertEquals(0, count("select count(*) from vine_action_check") + count("select count(*) from vine_action where ACTION_ID='a1'"));
	}

	@Test
	public void addsModifiesAndDeletesSteps() throws Exception {
		flow();
		String added = call("/addNewStep.ajax", "f", F, "flowId", "F1", "stepId", "3", "stepName", "归档(自动)", "autoStepFlag", "Y", "stepOrder", "2");
		// The parenthesised part of the name is dropped from the node text, and STEP_ORDER 2
		// places it at x 350.
		assertTrue(added, added.contains("{\"loc\":\"350 -0\",\"text\":\"归档\",\"id\":\"3\"}"));
		call("/modifyStep.ajax", "f", F, "flowId", "F1", "stepId", "3", "stepName", "完成", "pageId", "end", "stepOrder", "2");
		assertEquals("完成end", jdbc.queryForObject("select STEP_NAME || PAGE_ID from vine_step where STEP_ID='3'", String.class));
		call("/delStep.ajax", "f", F, "flowId", "F1", "stepId", "3");
		assertEquals(2, count("select count(*) from vine_step"));
	}

	@Test
	public void keepsTheChecksOfAnAction() throws Exception {
		flow();
		// c1 already exists, so the answer is {}; the new c2 answers success.
		assertEquals("{}", call("/addActionCheck.ajax", "f", F, "flowId", "F1", "actionId", "a1", "checkId", "c1", "checkType", "JAVA"));
		assertEquals("{\"success\":\"true\"}", call("/addActionCheck.ajax", "f", F, "flowId", "F1", "actionId", "a1", "checkId", "c2", "checkType", "JAVA"));
		call("/modifyActionCheck.ajax", "f", F, "flowId", "F1", "actionId", "a1", "checkId", "c1", "checkType", "SQL", "checkParam", "select 1 from dual");
		// beforeAfter stays null because neither call gave it.
		assertTrue(call("/checkList.ajax", "f", F, "flowId", "F1", "actionId", "a1").contains("\"checkId\":\"c1\",\"beforeAfter\":null,\"checkType\":\"SQL\",\"checkParam\":\"select 1 from dual\""));
		call("/delCheck.ajax", "f", F, "flowId", "F1", "actionId", "a1", "checkId", "c1");
		assertEquals("c2", jdbc.queryForObject("select CHECK_ID from vine_action_check", String.class));
	}

	@Test
	public void keepsTheTriggersOfAnAction() throws Exception {
		flow();
		call("/addActionTrigger.ajax", "f", F, "flowId", "F1", "actionId", "a1", "tiggerId", "t2", "tiggerType", "JAVA", "triggerInstance", "bean");
		// Only type and beforeAfter are sent for t1.
		call("/modifyActionTrigger.ajax", "f", F, "flowId", "F1", "actionId", "a1", "tiggerId", "t1", "tiggerType", "SP", "beforeAfter", "A");
		String triggers = call("/triggerList.ajax", "f", F, "flowId", "F1", "actionId", "a1");
		assertTrue(triggers, triggers.contains("\"tiggerId\":\"t1\",\"tiggerType\":\"SP\"") && triggers.contains("\"triggerInstance\":\"bean\""));
		call("/delTrigger.ajax", "f", F, "flowId", "F1", "actionId", "a1", "tiggerId", "t1");
		// Deleting t1 leaves only t2.
		assertEquals("t2", jdbc.queryForObject("select TIGGER_ID from vine_action_trigger", String.class));
	}

	@Test
	public void listsTheCheckAndTriggerBeans() throws Exception {
		// The combo lists carry the bean names of TestPlugins' check and trigger as both id and
		// name.
		assertTrue(call("/checkparamList.ajax", "f", F).contains("{\"comboxId\":\"testCheck\",\"comboxName\":\"testCheck\"}"));
		assertTrue(call("/tiggerParamList.ajax", "f", F).contains("{\"comboxId\":\"testTrigger\",\"comboxName\":\"testTrigger\"}"));
	}

	@Test
	public void downloadsFlowsAsInserts() throws Exception {
		flow();
		jdbc.update("insert into vine_flow values('F2','另一个','1')");
		MvcResult result = perform(get("/downloadFlows.ajax").param("f", F).param("flowIds", "F1,F2"));
		// The flow ids form the file name, with the comma URL-encoded as %2C.
		assertEquals("attachment;filename=F1%2CF2.sql", result.getResponse().getHeader("Content-Disposition"));
		String sql = result.getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		// Each statement lists its columns and values without spaces and ends with a semicolon.
		for (String insert : new String[] { "INSERT INTO vine_flow(FLOW_ID,FLOW_NAME,FIRST_STEP)VALUES('F2','另一个','1');", "INSERT INTO vine_step(",
				"INSERT INTO vine_action(", "INSERT INTO vine_action_check(", "INSERT INTO vine_action_trigger(" }) {
			assertTrue(insert, sql.contains(insert));
		}
	}
}
