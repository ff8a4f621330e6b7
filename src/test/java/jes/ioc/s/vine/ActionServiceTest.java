/*
 * Drives ActionService.processSwitch over the example subsystem. Each test starts from one fresh
 * status row at step 1 and checks what a switch leaves behind: the step and status, the audit log,
 * the events heard, refusing checks, triggers run before and after, and a subsystem slot that
 * replaces the audit.
 */
package jes.ioc.s.vine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import jes.TestPlugins;
import jes.VineTestSupport;
import jes.pub.model.ResultMsg;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;
import jes.vine.context.ActionContext;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Flow switching of the status row HQ / R1 of the example subsystem from step 1 by the action
 * "submit" (NEED_LOG Y) of flow DIS_FLOW.
 */
public class ActionServiceTest extends VineTestSupport {
	@Autowired
	private ActionService actionService;
	@Autowired
	private TestPlugins.TestEvents events;
	@Autowired
	private TestPlugins.TestTrigger trigger;
	@Autowired
	private TestPlugins.TestSlot slot;

	@Before
	public void statusRow() {
		loadExample();
		// The data date and keys match the context that submit builds, so the switch finds this
		// row.
		jdbc.update("insert into dis_task_inst_status(SS_ID, FLOW_ID, STEP_ID, REPORT_ID, INST_ID, DATA_DATE) values ('DIS', 'DIS_FLOW', '1', 'R1', 'HQ', '2026-11-30')");
	}

	private ResultMsg submit(String... values) {
		ActionContext context = ActionContext.getInstance("DIS", "R1", "HQ", "2026-11-30", "DIS_FLOW", "1");
		context.put("actionId", "submit");
		// The pairs are put after actionId, so a test can override it, as submit("actionId", null)
		// does.
		for (int i = 0; i < values.length; i += 2) {
			context.put(values[i], values[i + 1]);
		}
		return actionService.processSwitch(context);
	}

	private String row() {
		// Needs exactly one status row; step 2 with status 已提交 reads as "2已提交".
		return jdbc.queryForObject("select STEP_ID || STATUS from dis_task_inst_status", String.class);
	}

	private void check(String id, String type, String param, String desc) {
		// The insert is positional and follows ActionCheck's field order: flow, action, check id,
		// beforeAfter fixed to B, type, param, description.
		jdbc.update("insert into vine_action_check values ('DIS_FLOW', 'submit', ?, 'B', ?, ?, ?)", id, type, param, desc);
	}

	private void trigger(String id, String beforeAfter, String type, String params, String instance) {
		// beforeAfter goes last because the table columns follow ActionTrigger's field order, not
		// the order of this method's parameters.
		jdbc.update("insert into vine_action_trigger values ('DIS_FLOW', 'submit', ?, ?, ?, ?, ?)", id, type, params, instance, beforeAfter);
	}

	@Test
	public void switchesTheRowWritesTheAuditAndTellsThePlugins() {
		// The plugin beans are singletons shared by all tests, so their records are cleared before
		// counting.
		events.events.clear();
		assertTrue(submit().isSuccess());
		assertEquals("2已提交", row());
		assertEquals("dis_task_inst_status提交admin", jdbc.queryForObject("select OPER_OBJECT || OPER_TYPE || OPER_USER from jes_audit_log", String.class));
		assertEquals(Arrays.asList("DIS.DIS_FLOW.SUBMIT:HQ"), events.events);
		// The row now stands at step 2, so a second submit from step 1 is refused with the
		// changed-state message.
		assertEquals("该数据状态已改变，请刷新重试！", submit().getMsg());
		// without an actionId the step's first action is taken, and the event names it
		jdbc.update("update dis_task_inst_status set STEP_ID = '1'");
		events.events.clear();
		assertTrue(submit("actionId", null).isSuccess());
		assertEquals(Arrays.asList("DIS.DIS_FLOW.SUBMIT:HQ"), events.events);
	}

	@Test
	public void contextValuesWithQuotesReachTheSqlAsTheyAre() {
		// The doubled quote stores the single value O'N.
		jdbc.update("update dis_task_inst_status set INST_ID = 'O''N'");
		check("c1", "SQL", "select 1 from dis_task_inst_status where INST_ID = '${instId}'", null);
		// The check quotes the placeholder itself, while the trigger uses it both bare and inside
		// a literal; both end up as O'N, as asserted below.
		trigger("t1", "A", "SP", null, "insert into jes_audit_log(SS_ID, OPER_TYPE) values (${instId}, 'sp ${instId}')");
		assertTrue(submit("instId", "O'N").isSuccess());
		assertEquals("2已提交", row());
		assertEquals("O'N sp O'N", jdbc.queryForObject("select SS_ID || ' ' || OPER_TYPE from jes_audit_log where OPER_TYPE like 'sp%'", String.class));
	}

	@Test
	public void sqlAndJavaChecksRefuseTheSwitch() {
		// c1 passes because the inserted row exists; c2 asks the bean testCheck, which fails
		// unless the context holds pass=Y.
		check("c1", "SQL", "select 1 from dis_task_inst_status where INST_ID = '${instId}'", null);
		check("c2", "JAVA", "testCheck", "未确认");
		ResultMsg refused = submit();
		assertFalse(refused.isSuccess());
		assertEquals("未确认,检查未通过,不进行提交", refused.getMsg());
		assertTrue(submit("pass", "Y").isSuccess());
		// A query with no row fails the check. FLOW is cleared because the checks are read through
		// that cache.
		jdbc.update("update vine_action_check set CHECK_PARAM = 'select 1 from dual where 1 = 0', CHECK_DESC = '数据未齐' where CHECK_ID = 'c1'");
		CacheUtil.clearCache("FLOW");
		jdbc.update("update dis_task_inst_status set STEP_ID = '1'");
		assertEquals("数据未齐,检查未通过,不进行提交", submit("pass", "Y").getMsg());
		// The step was reset to 1 but the status kept its earlier 已提交, so "1已提交" shows that the
		// refused switch changed nothing.
		assertEquals("1已提交", row());
	}

	@Test
	public void runsTheTriggersOfEachType() {
		// ${TODAY} becomes DateUtil.getToday(), as the assertion below compares.
		trigger("t1", "B", "SQL", "insert into jes_audit_log(SS_ID, OPER_TYPE, OPER_DATE_TIME) values ('${ssId}', 'sql', '${TODAY}')", "sqlTrigger");
		// ${nextStepId} becomes 2 here, giving the OPER_TYPE 'sp 2'.
		trigger("t2", "A", "SP", null, "insert into jes_audit_log(SS_ID, OPER_TYPE) values ('${ssId}', 'sp ${nextStepId}')");
		trigger("t3", "A", "JAVA", "p3", "testTrigger");
		trigger("t4", "A", "SCRIPT", "p4", "audit");
		// The script stores params plus the size of testTrigger's call list. The JAVA trigger has
		// already run once, so t4 writes "p41".
		jdbc.update("insert into jes_script values ('audit', null, 'VINE_TRIGGER', ?)", "log(params); getJdbcTemplate().update(\"insert into jes_audit_log(SS_ID, OPER_TYPE) values (?, ?)\", "
				+ "context.ssId, params + getServiceBean(\"testTrigger\").calls.size());");
		// Cleared so the list holds only this switch's call and the script sees size 1.
		trigger.calls.clear();
		assertTrue(submit().isSuccess());
		assertEquals(Arrays.asList((Object) "p3"), trigger.calls);
		assertEquals(DateUtil.getToday(), jdbc.queryForObject("select OPER_DATE_TIME from jes_audit_log where OPER_TYPE = 'sql'", String.class));
		// after the switch: SP with the next step, SCRIPT after JAVA, and the audit of NEED_LOG
		assertEquals(3, count("select count(*) from jes_audit_log where OPER_TYPE in ('sp 2', 'p41', '提交')"));
	}

	@Test
	public void aFailingTriggerStopsTheSwitch() {
		// The table does not exist, so this before trigger fails.
		trigger("t1", "B", "SQL", "insert into nowhere values (1)", "broken");
		ResultMsg refused = submit();
		assertTrue(refused.getMsg(), refused.getMsg().startsWith("执行trigger：broken失败！"));
		assertEquals("1", jdbc.queryForObject("select STEP_ID from dis_task_inst_status", String.class));
		// Exactly one audit row exists, and its object is AutoStep, not the dis_task_inst_status
		// entry a successful switch writes.
		assertEquals("AutoStep", jdbc.queryForObject("select OPER_OBJECT from jes_audit_log", String.class));
		// The same trigger turns into a failing SP; the cache is cleared so the switch reads the
		// change.
		jdbc.update("update vine_action_trigger set TIGGER_TYPE = 'SP', TIGGER_INSTANCE = 'call nowhere()'");
		CacheUtil.clearCache("FLOW");
		assertTrue(submit().getMsg().startsWith("执行trigger：call nowhere()失败！"));
		assertEquals("1", jdbc.queryForObject("select STEP_ID from dis_task_inst_status", String.class));
	}

	@Test
	public void aDefineWithoutSwitchSqlIsRefused() {
		jdbc.update("update vine_task_define set STEP_SWITCH_SQL = null");
		assertEquals("流程配置不正确!", submit().getMsg());
	}

	@Test
	public void theSlotOfTheSubsystemSuppliesAndLogs() {
		// The setting <ssId>.flowSwitch names the slot bean for DIS. The slot receives the action
		// name, puts memo, then logs it, and no audit row is written.
		System.setProperty("DIS.flowSwitch", "testSlot");
		try {
			slot.calls.clear();
			assertTrue(submit().isSuccess());
			assertEquals(Arrays.asList("supply:提交", "log:slot"), slot.calls);
			assertEquals(0, count("select count(*) from jes_audit_log"));
		} finally {
			// Cleared so later tests fall back to the default audit.
			System.clearProperty("DIS.flowSwitch");
		}
	}
}
