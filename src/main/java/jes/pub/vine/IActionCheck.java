/*
 * Contract for a pre-transition check that answers true or false from the action context.
 */
package jes.pub.vine;

import jes.vine.context.ActionContext;

/**
 * 流转前的JAVA检查，bean名配置在vine_action_check.CHECK_PARAM
 */
public interface IActionCheck {
	boolean check(ActionContext context);
}
