/*
 * Bean for one institution row. InstMapper fills it through matching column aliases, and Login
 * caches the instances keyed by instId.
 */
package jes.pub.entity;

/**
 * 机构
 */
public class Inst {
	private String instId;
	private String parentInstId;
	/**
	 * Kept as the raw text that was read; no code shown here interprets it.
	 */
	private String enabled;

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
}
