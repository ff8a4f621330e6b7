/*
 * Plain bean for one audit record. AuditLogService.addAuditLog binds its seven fields into the
 * seven columns of jes_audit_log, in the order the fields are declared here.
 */
package jes.pub.entity;

/**
 * 审计日志
 */
public class AuditLog {
	/**
	 * Subsystem id, written to SS_ID.
	 */
	private String ssId;
	private String operType;
	private String operObject;
	private String operObjectKey;
	/**
	 * Free text describing the operation, written unchanged to OPER_CONTENT.
	 */
	private String operContent;
	private String operUser;
	/**
	 * Held as text and passed to the insert as it is, so the column receives whatever format the
	 * caller supplies.
	 */
	private String operDateTime;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperObject() {
		return operObject;
	}

	public void setOperObject(String operObject) {
		this.operObject = operObject;
	}

	public String getOperObjectKey() {
		return operObjectKey;
	}

	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}

	public String getOperUser() {
		return operUser;
	}

	public void setOperUser(String operUser) {
		this.operUser = operUser;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
	}
}
