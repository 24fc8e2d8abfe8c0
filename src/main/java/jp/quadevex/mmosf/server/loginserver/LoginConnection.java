/*
 * Login-server connection that sets the inherited time limit to 60 * 1000 (milliseconds by that
 * arithmetic) and reports a timeout whenever the inherited islastSendNearly check returns false.
 */
package jp.quadevex.mmosf.server.loginserver;

import jp.quadevex.mmosf.server.SocketManager;
import jp.quadevex.mmosf.server.UserConnection;

/**
 * Loginサーバ用のUserConnection.
 */
public class LoginConnection extends UserConnection {
	public LoginConnection(SocketManager sock) {
		super(sock);
	}
	
	/**
	 * Timeoutする時間.  60秒.
	 * @return
	 */
	@Override
	protected int getTimeLimit(){
		return 60 * 1000;
	}
	
	/**
	 * 接続がためされているかチェックする.  最後のパケットから統計して時間が経過していたらtrue.
	 * @return
	 */
	public boolean isTimeout(){
		return !islastSendNearly();
	}
}
