/*
 * A plain mutable holder pairing an id with a display name; both fields start null and the setters
 * do no checks.
 */
package jes.vine.entity;

public class ComboxList {

	private String comboxId ;
	
	private String comboxName ;

	public String getComboxId() {
		return comboxId;
	}

	public void setComboxId(String comboxId) {
		this.comboxId = comboxId;
	}

	public String getComboxName() {
		return comboxName;
	}

	public void setComboxName(String comboxName) {
		this.comboxName = comboxName;
	}
	
	
}
