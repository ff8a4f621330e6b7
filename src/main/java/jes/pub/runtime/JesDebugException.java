/*
 * Unchecked exception that carries only a message.
 */
package jes.pub.runtime;

public class JesDebugException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JesDebugException(String message) {
		super(message);
	}
}
