package jes;

import java.util.ArrayList;
import java.util.List;

import jes.pub.vine.IActionCheck;
import jes.pub.vine.IActionTrigger;
import jes.vine.context.ActionContext;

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
}
