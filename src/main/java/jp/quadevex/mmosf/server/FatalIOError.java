/*
 * An Error subclass, so it needs no throws clause; its four constructors hand any message and
 * cause straight to Error.
 */
package jp.quadevex.mmosf.server;

public class FatalIOError extends Error {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public FatalIOError() {
	}

	public FatalIOError(String message) {
		super(message);
	}

	public FatalIOError(Throwable cause) {
		super(cause);
	}

	public FatalIOError(String message, Throwable cause) {
		super(message, cause);
	}

}
