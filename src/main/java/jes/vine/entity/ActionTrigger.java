/*
 * Plain serializable holder of one trigger attached to a flow action, identified by flow, action
 * and tiggerId. The remaining strings choose the kind of trigger, what it runs and whether it runs
 * before or after the switch.
 */
package jes.vine.entity;

import java.io.Serializable;

/**
 * @directions 流程动作触发器
 */
public class ActionTrigger implements Serializable {
	private static final long serialVersionUID = 1L;
	private String flowId;
	private String actionId;
	private String tiggerId;
	/**
	 * The tests use SQL, SP, JAVA and SCRIPT. For JAVA, triggerInstance names the bean and
	 * tiggerParams reaches it as the context value TIGGER_PARAMS. For SP, triggerInstance holds
	 * the statement, and a failure names it in 执行trigger：…失败！.
	 */
	private String tiggerType;
	private String tiggerParams;
	private String triggerInstance;
	/**
	 * In the tests B runs before the status row changes, so a failing B trigger keeps it at its
	 * step; A runs after and sees the next step.
	 */
	private String beforeAfter;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getTiggerId() {
		return tiggerId;
	}

	public void setTiggerId(String tiggerId) {
		this.tiggerId = tiggerId;
	}

	public String getTiggerType() {
		return tiggerType;
	}

	public void setTiggerType(String tiggerType) {
		this.tiggerType = tiggerType;
	}

	public String getTiggerParams() {
		return tiggerParams;
	}

	public void setTiggerParams(String tiggerParams) {
		this.tiggerParams = tiggerParams;
	}

	public String getTriggerInstance() {
		return triggerInstance;
	}

	public void setTriggerInstance(String triggerInstance) {
		this.triggerInstance = triggerInstance;
	}

	public String getBeforeAfter() {
		return beforeAfter;
	}

	public void setBeforeAfter(String beforeAfter) {
		this.beforeAfter = beforeAfter;
	}
}
