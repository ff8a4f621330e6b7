/*
 * Plain holder of one subsystem task definition, with every setting kept as a string, including
 * several fields meant for SQL text. It has no behaviour of its own and, unlike the flow entities
 * beside it, does not implement Serializable.
 */
package jes.vine.entity;

/**
 * @directions 子系统任务定义（vine_task_define）
 */
public class TaskDefine {
	/**
	 * The tests' example subsystem uses DIS here and keeps its status rows in
	 * dis_task_inst_status.
	 */
	private String ssId;
	private String busType;
	private String flows;
	private String reportSql;
	private String busDesc;
	private String businessOnly;
	private String taskInstanceSql;
	private String delTaskInstanceSql;
	/**
	 * When the stored STEP_SWITCH_SQL is null, ActionService answers a flow switch with 流程配置不正确!
	 * instead of switching.
	 */
	private String stepSwitchSql;
	private String dependLevel;
	private String selectInstanceSql;
	private String delInstanceParams;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	public String getFlows() {
		return flows;
	}

	public void setFlows(String flows) {
		this.flows = flows;
	}

	public String getReportSql() {
		return reportSql;
	}

	public void setReportSql(String reportSql) {
		this.reportSql = reportSql;
	}

	public String getBusDesc() {
		return busDesc;
	}

	public void setBusDesc(String busDesc) {
		this.busDesc = busDesc;
	}

	public String getBusinessOnly() {
		return businessOnly;
	}

	public void setBusinessOnly(String businessOnly) {
		this.businessOnly = businessOnly;
	}

	public String getTaskInstanceSql() {
		return taskInstanceSql;
	}

	public void setTaskInstanceSql(String taskInstanceSql) {
		this.taskInstanceSql = taskInstanceSql;
	}

	public String getDelTaskInstanceSql() {
		return delTaskInstanceSql;
	}

	public void setDelTaskInstanceSql(String delTaskInstanceSql) {
		this.delTaskInstanceSql = delTaskInstanceSql;
	}

	public String getStepSwitchSql() {
		return stepSwitchSql;
	}

	public void setStepSwitchSql(String stepSwitchSql) {
		this.stepSwitchSql = stepSwitchSql;
	}

	public String getDependLevel() {
		return dependLevel;
	}

	public void setDependLevel(String dependLevel) {
		this.dependLevel = dependLevel;
	}

	public String getSelectInstanceSql() {
		return selectInstanceSql;
	}

	public void setSelectInstanceSql(String selectInstanceSql) {
		this.selectInstanceSql = selectInstanceSql;
	}

	public String getDelInstanceParams() {
		return delInstanceParams;
	}

	public void setDelInstanceParams(String delInstanceParams) {
		this.delInstanceParams = delInstanceParams;
	}
}
