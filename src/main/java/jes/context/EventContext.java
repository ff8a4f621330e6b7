/*
 * A HashMap of event data that also carries an event code; an EventPlugin receives both in one
 * object.
 */
package jes.context;

import java.util.HashMap;

/**
 * 事件上下文，随事件编码分发给EventPlugin
 */
public class EventContext extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a plain field, not a map entry, so it is not a key and size() does not count it.
	 */
	private String eventCode;

	public static EventContext getInstance() {
		return new EventContext();
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
}
