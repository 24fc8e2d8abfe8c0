package jp.quadevex.mmosf.server.loginserver;

import java.io.IOException;

import jp.quadevex.mmosf.server.ListenerManager;
import jp.quadevex.mmosf.server.ListeningServer;
import jp.quadevex.mmosf.server.SocketManager;
import jp.quadevex.mmosf.server.db.AccountManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loginサーバ.
 */
public class LoginServer implements Runnable{
	private static final Log	log = LogFactory.getLog(LoginServer.class);
	
	/** Loginのソケットリスナー. */
	protected ListenerManager listener;
	
	/** 接続受付サーバのインスタンス. */
	protected ListeningServer listServer = null;
	
	/** アカウント管理クラス. */
	protected AccountManager accountManager = null;
	
	/**
	 * コンストラクタ.
	 * @param port LoginServerのポート.
	 * @throws IOException 
	 */
	public LoginServer(int port) throws IOException{
		listener = new ListenerManager(port);
	}
	
	/**
	 * 接続子内サーバのインスタンスセット.
	 * @param server
	 */
	public void setListeningServer(ListeningServer server){
		listServer = server;
	}
	
	public ListeningServer getListeningServer(){
		return listServer;
	}
	
	public AccountManager getAccountManager(){
		return accountManager;
	}
	/**
	 * アカウント管理クラスのセット.
	 * @param accountManager
	 */
	public void setAccountManager(AccountManager accountManager){
		this.accountManager = accountManager;
	}
	
	/**
	 * The ListeningServer and AccountManager must be set before this runs, since LoginThread
	 * dereferences both for each login.
	 */
	public void run() {
		processBlocking2();
	}
	
	/**
	 * メインプロセス.
	 */
	public void processBlocking(){
		while ( true ) {
			SocketManager sock = null;
			try {
				sock = listener.accept();
			} catch ( IOException e ) {
				log.error("error in listening.", e);
				continue;
			}
			
			try {
				// クライアント処理スレッド開始.
				LoginConnection conn = new LoginConnection(sock);
				Thread th = new Thread(new LoginThread(this, conn));
				th.start();
			} catch(Exception e){
				log.error("error in receive.", e);
				continue;
			}
		}
	}

	/**
	 * Used by run(). One SingleProcessThread polls every connection each 600 ms tick. An
	 * exception here, including one from building the LoginThread, is logged and the loop goes on.
	 */
	public void processBlocking2(){
		SingleProcessThread sp = new SingleProcessThread(600);
		Thread th = new Thread(sp);
		th.start();
		
		while ( true ) {
			SocketManager sock = null;
			
			try {
				sock = listener.accept();			
				// クライアント処理スレッド開始.
				LoginConnection conn = new LoginConnection(sock);
				sp.addProcess(new LoginThread(this, conn));
			} catch(Exception e){
				log.error("error in listening.", e);
				continue;
			}
		}
	}
}
