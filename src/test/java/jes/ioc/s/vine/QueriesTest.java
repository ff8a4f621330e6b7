/*
 * Calls the flow and task instance queries directly on beans and mappers after loading the example
 * subsystem, and captures the text that two main methods print. Each assertion checks one query's
 * answer against rows inserted in the test.
 */
package jes.ioc.s.vine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import jes.VineTestSupport;
import jes.ioc.dao.vine.FlowMapper;
import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.ioc.dao.vine.VineTtReportMapper;
import jes.vine.entity.Action;
import jes.vine.entity.TaskInstance;

import org.apache.ibatis.session.RowBounds;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The queries that other code calls, on the schema with the example subsystem and one sent task.
 */
public class QueriesTest extends VineTestSupport {
	@Autowired
	private FlowService flowService;
	@Autowired
	private FlowMapper flowMapper;
	@Autowired
	private TaskInstanceService taskInstanceService;
	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	@Autowired
	private VineTtReportMapper ttReportMapper;

	@Test
	public void flowQueries() {
		loadExample();
		assertEquals("已提交", flowService.getStatusAlias("DIS_FLOW", "2"));
		// The example flow fills at step 1, ends at step 3 and audits at step 2.
		assertEquals("1", flowService.getFillStep("DIS_FLOW").getStepId());
		assertEquals("3", flowService.getEndStep("DIS_FLOW").getStepId());
		assertEquals("2", flowService.getStepByPageId("DIS_FLOW", FlowService.DIS_FLOW_PAGE.audit).getStepId());
		assertEquals(3, flowService.getStepList().size());
		assertEquals("报表报送流程", flowMapper.getFlowList(new RowBounds(0, 10)).get(0).getFlowName());
		assertEquals("audit", flowMapper.getStepDetail("2", "DIS_FLOW").getPageId());
		// Each call takes the next value, so two consecutive calls differ by one.
		assertEquals(flowMapper.getnextVal() + 1, flowMapper.getnextVal());
	}

	@Test
	public void taskInstanceQueries() {
		loadExample();
		jdbc.update("insert into vine_task_template(SS_ID, BUS_TYPE, TT_ID, TT_NAME, FLOW_ID) values ('DIS', 'DIS', 'T1', '月报', 'DIS_FLOW')");
		jdbc.update("insert into vine_tt_report values ('DIS', 'DIS', 'T1', 'R1')");
		TaskInstance instance = new TaskInstance();
		instance.setTaskTemplateId("T1");
		instance.setDataDate("2026-11-30");
		instance.setTaskStatus("sent");
		// The insert reports one row written.
		assertEquals(1, taskInstanceService.insertTaskInstance(instance));
		jdbc.update("insert into dis_task_inst_status(SS_ID, STEP_ID, REPORT_ID, INST_ID, DATA_DATE, TT_ID) values ('DIS', '1', 'R1', 'HQ', '2026-11-30', 'T1')");
		// The template and data date combine as T1[2026-11-30].
		assertEquals("T1[2026-11-30]", taskInstanceService.getTIAndTimenList("DIS").get(0).get("TT_ID_DATE"));
		assertEquals(Arrays.asList("2026-11-30"), taskInstanceService.getTaskInstanceDataDate("DIS"));
		assertEquals("1", taskInstanceDAO.getCurrentReport("DIS", "2026-11-30").get(0).get("STEP_ID"));
		assertEquals("月报", taskInstanceDAO.selectAllTask("DIS").get(0).get("TT_NAME"));
		assertEquals("DIS_FLOW", taskInstanceDAO.selectTaskTemplate("DIS", "T1").get("FLOW_ID"));
		// Deleting the instance batch also removes the subsystem's status rows for it, as counted
		// next.
		taskInstanceService.deleteBatchSsTaskInstance("DIS", Arrays.asList(instance));
		assertEquals(0, count("select count(*) from dis_task_inst_status"));
		// Deleting by report removes the single link of T1 to R1.
		assertEquals(1, ttReportMapper.deleteTtReport("R1"));
	}

	@Test
	public void theMainsPrintTheirText() {
		// System.out is swapped for a buffer and restored in finally, so later output is not lost
		// even if a main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Action.main(new String[0]);
			ActionService.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("insert into aml_a_transaction select ic.DATA_DT,"));
		// The output ends with a line holding the quoted escape text, followed by the text printed
		// with a real line break.
		assertTrue(printed.toString().endsWith("\"ddd\\nkkk\"" + System.lineSeparator() + "ddd\nkkk" + System.lineSeparator()));
	}
}
