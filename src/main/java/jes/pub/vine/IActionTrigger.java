/*
 * Contract for code run around a transition; it may throw any Exception.
 */
package jes.pub.vine;

import jes.vine.context.ActionContext;

/**
 * 流转前后的JAVA触发器，bean名配置在vine_action_trigger.TIGGER_INSTANCE
 */
public interface IActionTrigger {
	void trigger(ActionContext context) throws Exception;
}
