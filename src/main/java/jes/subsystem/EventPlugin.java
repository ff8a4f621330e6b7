/*
 * Receives platform events as an EventContext, which holds the event code together with its data.
 */
package jes.subsystem;

import jes.context.EventContext;

/**
 * 接收平台事件的插件
 */
public interface EventPlugin {
	void jesEvent(EventContext context);
}
