/*
 * Mutable bean for one run of a task template on a data date. Every field is a String that starts
 * null, and the times are kept as text with no parsing. TaskJob fills only taskTemplateId and
 * dataDate, both to look up an existing run and to deploy a new one.
 */
package jes.vine.entity;

/**
 * @directions 上报任务模型实体类
 * 
 *
 */
public class TaskInstance {

	private String initTime;
	
	private String sendTime;
	
	private String endTime;
	
	/**
	 * Set from TaskJob's selftaskId; together with dataDate it forms the lookup criteria used by
	 * checkRunned.
	 */
	private String taskTemplateId;
	
	private String dataDate;
	
	private String taskStatus; 
	
	private String info; 
	
	private String ownerDept;
	
	private String delayTime; 
	
	/**
	 * A string flag rather than a boolean, and the getter returns the raw stored value.
	 */
	private String isRun;
	
	private String preBeginTime; 
	
	private String flowId;
	
	private String calendarId; 
	
	/**
	 * alertTime and warnTime are separate fields that nothing here links or compares.
	 */
	private String alertTime;
	
	private String warnTime;
	

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getIsRun() {
		return isRun;
	}

	public void setIsRun(String isRun) {
		this.isRun = isRun;
	}

	public String getPreBeginTime() {
		return preBeginTime;
	}

	public void setPreBeginTime(String preBeginTime) {
		this.preBeginTime = preBeginTime;
	}

	public String getInitTime() {
		return initTime;
	}

	public void setInitTime(String initTime) {
		this.initTime = initTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public void setTaskTemplateId(String taskTemplateId) {
		this.taskTemplateId = taskTemplateId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOwnerDept() {
		return ownerDept;
	}

	public void setOwnerDept(String ownerDept) {
		this.ownerDept = ownerDept;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getWarnTime() {
		return warnTime;
	}

	public void setWarnTime(String warnTime) {
		this.warnTime = warnTime;
	}

	/**用于记录案例预警时间*/
	public String getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	
}
