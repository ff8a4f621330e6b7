/*
 * Plain serializable holder of one check attached to a flow action. The flow, action and check
 * identifiers place the check, and the other strings say when it runs, how it is evaluated and
 * what to report when it fails.
 */
package jes.vine.entity;

import java.io.Serializable;

/**
 * @directions 流程动作检查
 */
public class ActionCheck implements Serializable {
	private static final long serialVersionUID = 1L;
	private String flowId;
	private String actionId;
	private String checkId;
	private String beforeAfter;
	/**
	 * The tests store SQL, where checkParam is a query that must return a row, and JAVA, where
	 * checkParam names a check bean. The checkDesc of a failed check opens the refusal message, as
	 * in 未确认,检查未通过,不进行提交.
	 */
	private String checkType;
	private String checkParam;
	private String checkDesc;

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

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public String getBeforeAfter() {
		return beforeAfter;
	}

	public void setBeforeAfter(String beforeAfter) {
		this.beforeAfter = beforeAfter;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getCheckParam() {
		return checkParam;
	}

	public void setCheckParam(String checkParam) {
		this.checkParam = checkParam;
	}

	public String getCheckDesc() {
		return checkDesc;
	}

	public void setCheckDesc(String checkDesc) {
		this.checkDesc = checkDesc;
	}
}
