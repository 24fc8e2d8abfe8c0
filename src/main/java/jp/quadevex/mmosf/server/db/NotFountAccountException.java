/*
 * A checked exception that getPassword throws for an unknown user id; each constructor passes its
 * arguments straight to Exception.
 */
package jp.quadevex.mmosf.server.db;

/**
 * アカウントが存在しない場合の例外。
 *
 */
public class NotFountAccountException extends Exception {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5011037559219929447L;

	public NotFountAccountException() {
		super();
	}

	public NotFountAccountException(String message) {
		super(message);
	}

	public NotFountAccountException(Throwable cause) {
		super(cause);
	}

	public NotFountAccountException(String message, Throwable cause) {
		super(message, cause);
	}

}
