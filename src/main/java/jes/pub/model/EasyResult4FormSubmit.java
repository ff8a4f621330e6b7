/*
 * ResultMsg subtype for form submissions that adds nothing and passes both values to the parent.
 */
package jes.pub.model;

/**
 * 表单提交结果
 */
public class EasyResult4FormSubmit extends ResultMsg {

	public EasyResult4FormSubmit(boolean success, String msg) {
		super(success, msg);
	}
}
