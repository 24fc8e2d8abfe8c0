package jp.quadevex.mmosf.server;

/**
 * 接続を受け付けられない場合の例外。
 */
public class InvalidConnectionException extends Exception {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
}
