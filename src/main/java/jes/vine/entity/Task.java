/*
 * Mutable bean for a reporting task template: its frequency, flow, bank tree, scheduling strings
 * and buffers. Almost every field is a String that this class never parses. offsetDay is an int
 * that defaults to 1, and six time and id strings start as "" rather than null. Setters store what
 * they are given, except setTtName, which trims, and the Integer form of setOffsetDay, which maps
 * null to 1.
 */
package jes.vine.entity;

/**
 * @directions 上报任务模型实体类
 * 
 *
 */
public class Task {

	private String ssId;
	
	private String busType;
	
	private String ttId;
	
	private String ttName;
	
	private String bankTree;
	
	private String frequency; //频率 D-天 W-周 M-月 Q-季 H-半年 Y-年

	private String flowId;
	
	private String schedulerId;
	
	private String ttDesc;
	
	private String delayBuffer;
	
	private String writeScope;
	
	private String bankTreeType;//banktree类型（BANK,HEADOFFICE）
	
	/**
	 * Defaults to 1; setOffsetDay((Integer) null) also gives 1, while setOffsetDay(3) stores 3.
	 */
	private int offsetDay = 1;
	
	/**
	 * These six fields start as "" so their getters return "" until set, but their setters accept
	 * null; warnBuffer, alertBuffer, delayBuffer and the remaining strings start null.
	 */
	private String startTime ="";
	
	private String timeoutTime = "";
	
	private String validDate ="";
	
	private String invalidDate ="";
	
	private String ssServiceId = "" ;
	
	private String calendarId = "" ;
	
	private String warnBuffer ;
	
	
	private String alertBuffer;//预警周期
	

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getSsServiceId() {
		return ssServiceId;
	}

	public void setSsServiceId(String ssServiceId) {
		this.ssServiceId = ssServiceId;
	}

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

	public String getTtId() {
		return ttId;
	}

	public void setTtId(String ttId) {
		this.ttId = ttId;
	}

	public String getTtName() {
		return ttName;
	}

	/**
	 * Trims, so "  Daily report " is stored as "Daily report"; a null argument throws
	 * NullPointerException.
	 */
	public void setTtName(String ttName) {
		this.ttName = ttName.trim();
	}

	public String getBankTree() {
		return bankTree;
	}

	public void setBankTree(String bankTree) {
		this.bankTree = bankTree;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getSchedulerId() {
		return schedulerId;
	}

	public void setSchedulerId(String schedulerId) {
		this.schedulerId = schedulerId;
	}

	public String getTtDesc() {
		return ttDesc;
	}

	public void setTtDesc(String ttDesc) {
		this.ttDesc = ttDesc;
	}

	public String getDelayBuffer() {
		return delayBuffer;
	}

	public void setDelayBuffer(String delayBuffer) {
		this.delayBuffer = delayBuffer;
	}

	public String getWriteScope() {
		return writeScope;
	}

	public void setWriteScope(String writeScope) {
		this.writeScope = writeScope;
	}

	public String getBankTreeType() {
		return bankTreeType;
	}

	public void setBankTreeType(String bankTreeType) {
		this.bankTreeType = bankTreeType;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	/**
	 * Java picks this overload for an Integer argument and the int overload below for an int, so
	 * only Integer callers get the null-to-1 fallback.
	 */
	public void setOffsetDay(Integer offsetDay) {
		this.offsetDay = offsetDay==null?1:offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTimeoutTime() {
		return timeoutTime;
	}

	public void setTimeoutTime(String timeoutTime) {
		this.timeoutTime = timeoutTime;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getInvalidDate() {
		return invalidDate;
	}

	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate;
	}

	public void setOffsetDay(int offsetDay) {
		this.offsetDay = offsetDay;
	}

	public String getAlertBuffer() {
		return alertBuffer;
	}

	public void setAlertBuffer(String alertBuffer) {
		this.alertBuffer = alertBuffer;
	}

	public String getWarnBuffer() {
		return warnBuffer;
	}

	public void setWarnBuffer(String warnBuffer) {
		this.warnBuffer = warnBuffer;
	}

}
