package jes.pub.vine;

import jes.vine.context.ActionContext;

/**
 * @directions 流程流转拓展
 *
 */
public interface IFlowSwitchSlot {
	/**
	 * 在流转前拓展输入的信息
	 * 如报文信息、系统相关参数，填写工作流表单相关信息。
	 * @param context
	 */
	void supplyContext(ActionContext context);

	/**
	 * 在流转后拓展输出的信息
	 * 如日志、发送邮件、短信等。
	 * @param context
	 */
	void writingLog(ActionContext context);
}
