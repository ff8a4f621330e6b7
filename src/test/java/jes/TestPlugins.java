package jes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.context.EventContext;
import jes.pub.vine.FinishTaskInstancePlugin;
import jes.pub.vine.IActionCheck;
import jes.pub.vine.AutoStepServiceTemplate;
import jes.pub.vine.IActionTrigger;
import jes.pub.vine.IFlowSwitchSlot;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.EventPlugin;
import jes.vine.context.ActionContext;
import jes.vine.entity.TaskInstance;

import org.springframework.stereotype.Component;

/**
 * Extension beans that a deployment would declare, found by the component scan of jes in tests.
 */
public class TestPlugins {

	/** passes when the context holds pass=Y */
	@Component("testCheck")
	public static class TestCheck implements IActionCheck {
		public boolean check(ActionContext context) {
			return "Y".equals(context.get("pass"));
		}
	}

	/** records the parameters it was called with */
	@Component("testTrigger")
	public static class TestTrigger implements IActionTrigger {
		public final List<Object> calls = new ArrayList<Object>();

		public void trigger(ActionContext context) {
			calls.add(context.get("TIGGER_PARAMS"));
		}
	}

	/** records the codes and institutions of the events it hears */
	@Component
	public static class TestEvents implements EventPlugin {
		public final List<String> events = new ArrayList<String>();

		public synchronized void jesEvent(EventContext context) {
			events.add(context.getEventCode() + ":" + context.get("instId"));
		}
	}

	/** records the instances it was told were finished */
	@Component
	public static class TestFinish implements FinishTaskInstancePlugin {
		public final List<String> finished = new ArrayList<String>();

		public void clearBufferTable(String ssId, List<TaskInstance> taskInstances) {
			for (TaskInstance instance : taskInstances) {
				finished.add(ssId + ":" + instance.getTaskTemplateId() + ":" + instance.getDataDate());
			}
		}
	}

	/** the slot a subsystem names with the setting <ssId>.flowSwitch */
	@Component("testSlot")
	public static class TestSlot implements IFlowSwitchSlot {
		public final List<String> calls = new ArrayList<String>();

		public void supplyContext(ActionContext context) {
			calls.add("supply:" + context.get("actionName"));
			context.put("memo", "slot");
		}

		public void writingLog(ActionContext context) {
			calls.add("log:" + context.get("memo"));
		}
	}

	/** switches every status row that stands at the automatic step */
	@Component
	public static class TestAutoStep extends AutoStepServiceTemplate {
		protected List<ActionContext> getActionContexts(String ssId, String flowId, String stepId) {
			List<ActionContext> contexts = new ArrayList<ActionContext>();
			for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select * from dis_task_inst_status where SS_ID = ? and FLOW_ID = ? and STEP_ID = ?", ssId, flowId, stepId)) {
				@SuppressWarnings("deprecation")
				ActionContext context = ActionContext.getInstance();
				context.putAll(row);
				contexts.add(context);
			}
			return contexts;
		}
	}
}
