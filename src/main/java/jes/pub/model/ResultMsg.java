/*
 * Immutable pair of a success flag and a message, both fixed at construction.
 */
package jes.pub.model;

/**
 * 操作结果
 */
public class ResultMsg {
	private final boolean success;
	private final String msg;

	public ResultMsg(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	/**
	 * Shortcut for a successful result whose message is null.
	 */
	public static ResultMsg getSuccessOnly() {
		return new ResultMsg(true, null);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
