/*
 * Runs the jobs the scheduler would start over the example subsystem: due sends by a given time,
 * the automatic step runner, completion of old task instances and the per-object file sequence.
 * Tasks are monthly templates on DIS_FLOW linked to report R1. Sends and step switches finish in
 * the background, so the tests poll before asserting.
 */
package jes.ioc.s.vine;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import jes.VineTestSupport;
import jes.subsystem.s.SchedulerService;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The jobs the scheduler starts, over the example subsystem: sending, automatic steps, finishing.
 */
public class BackgroundJobsTest extends VineTestSupport {
	@Autowired
	private SchedulerService schedulerService;
	@Autowired
	private AutoStepRunner autoStepRunner;
	@Autowired
	private VineTaskAutoCompletionService autoCompletion;
	@Autowired
	private VineCommonService commonService;

	@Before
	public void example() {
		loadExample();
	}

	private void task(String ttId, String schedulerId, String startTime, String autoClosePeriod) {
		// Every template is monthly with one offset day. schedulerId, start time and
		// AUTO_CLOSE_PERIOD vary per test.
		jdbc.update("insert into vine_task_template(SS_ID, BUS_TYPE, TT_ID, TT_NAME, FREQUENCY, FLOW_ID, SCHEDULER_ID, OFFSET_DAY, START_TIME, AUTO_CLOSE_PERIOD)"
				+ " values ('DIS', 'DIS', ?, ?, 'M', 'DIS_FLOW', ?, 1, ?, ?)", ttId, ttId, schedulerId, startTime, autoClosePeriod);
		// Links the template to report R1, which the send spreads over the example's institutions.
		jdbc.update("insert into vine_tt_report values ('DIS', 'DIS', ?, 'R1')", ttId);
	}

	private String instances() {
		// One "template date status" string per instance, sorted, so the assertions compare the
		// whole table at once.
		return jdbc.queryForList("select TASK_TEMPLATE_ID || ' ' || DATA_DATE || ' ' || TASK_STATUS from vine_task_instance order by 1", String.class).toString();
	}

	@Test
	public void theSchedulerSendsTheDuePeriodOfAnAutomaticTaskOnce() throws Exception {
		// Only T1 is sent at 10:00: T2 uses scheduler 1, and T3 starts at 11:00.
		task("T1", "2", "09:00", null);
		task("T2", "1", "09:00", null);
		task("T3", "2", "11:00", null);
		// 2026-12-17 less one offset day lies in December, which has not ended: November is due
		schedulerService.runDueTasks("2026-12-17 10:00:00");
		assertEquals("sent", sent("T1"));
		// A second run a minute later adds no instance for the same period.
		schedulerService.runDueTasks("2026-12-17 10:01:00");
		assertEquals("[T1 2026-11-30 sent]", instances());
		// Three status rows, one each for HQ, B1 and B2 on report R1.
		assertEquals(3, count("select count(*) from dis_task_inst_status"));
	}

	@Test
	public void autoStepRunnerSwitchesTheContextsOfTheTemplate() throws Exception {
		// The subsystem service is named by the binary class name, with $ for the nested
		// TestAutoStep.
		jdbc.update("update vine_task_define set SS_SERVICE_ID = 'jes.TestPlugins$TestAutoStep'");
		jdbc.update("update vine_step set AUTO_STEP_FLAG = 'Y' where STEP_ID = '1'");
		task("T1", "1", null, null);
		jdbc.update("insert into dis_task_inst_status(SS_ID, FLOW_ID, STEP_ID, REPORT_ID, INST_ID, DATA_DATE) values "
				+ "('DIS', 'DIS_FLOW', '1', 'R1', 'HQ', '2026-11-30'), ('DIS', 'DIS_FLOW', '1', 'R1', 'B1', '2026-11-30')");
		autoStepRunner.run("");
		// Waits up to about ten seconds for both background switches before asserting.
		for (int i = 0; i < 100 && count("select count(*) from dis_task_inst_status where STEP_ID = '2'") < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, count("select count(*) from dis_task_inst_status where STEP_ID = '2' and STATUS = '已提交'"));
	}

	@Test
	public void finishesInstancesOlderThanThePeriodCount() {
		// prev(n) steps n months back from today's month, so the data dates follow the current
		// date.
		Frequence month = Frequence.getInstance(DateUtil.getToday(), FrequenceType.month);
		task("T1", "1", null, null);
		// T2's AUTO_CLOSE_PERIOD is 0, and its instance stays sent below.
		task("T2", "1", null, "0");
		for (String instance : new String[] { "T1:" + month.prev(3).getDataDate(), "T1:" + month.prev(2).getDataDate(), "T2:" + month.prev(3).getDataDate() }) {
			jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID, DATA_DATE, TASK_STATUS) values (?, ?, 'sent')", (Object[]) instance.split(":"));
		}
		jdbc.update("insert into dis2_template_instance values ('R1', 'T1', ?)", month.prev(3).getDataDate());
		jdbc.update("insert into dis2_status_statistics values ('R1', ?)", month.prev(3).getDataDate());
		jdbc.update("insert into dis2_template_instance values ('R2', 'T2', ?)", month.prev(3).getDataDate());
		jdbc.update("insert into dis2_status_statistics values ('R2', ?)", month.prev(3).getDataDate());
		// With 2 periods, T1's instance three months back is finished and its buffer rows for R1
		// are removed. The instance two months back stays sent, as do T2's instance and its R2
		// rows.
		autoCompletion.run("2");
		assertEquals(Arrays.asList("T1 " + month.prev(3).getDataDate() + " finish", "T1 " + month.prev(2).getDataDate() + " sent",
				"T2 " + month.prev(3).getDataDate() + " sent").toString(), instances());
		assertEquals("R2", jdbc.queryForObject("select TEMPLATE_ID from dis2_status_statistics", String.class));
	}

	@Test
	public void fileSequenceCountsPerObjectAndDate() {
		// The sequence counts per object and date and is formatted with the given pattern; a new
		// date starts again at 01.
		assertEquals("01", commonService.getFileSeq("OBJ", "2026-12-17", "%02d"));
		assertEquals("02", commonService.getFileSeq("OBJ", "2026-12-17", "%02d"));
		assertEquals("01", commonService.getFileSeq("OBJ", "2026-12-18", "%02d"));
	}
}
