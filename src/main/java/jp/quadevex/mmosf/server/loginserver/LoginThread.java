/*
 * Handles one login client, polled through process either by a SingleProcessThread or by run's own
 * loop. A HELLO is answered with this connection's random value, and a LOGIN is checked against a
 * digest of the stored password plus that value. On success a connect ID, the digest of userId
 * plus random, is reserved on the ListeningServer and sent with its address. Every LOGIN reply is
 * followed by closing the socket, and process returns false once the connection is gone, timed out
 * or done.
 */
package jp.quadevex.mmosf.server.loginserver;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import jp.quadevex.mmosf.server.db.NotFountAccountException;
import jp.quadevex.mmosf.server.packet.LoginPacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.Type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ログインクライアント処理スレッド.
 */
public class LoginThread  extends SingleProcess implements Runnable{
	private static final Log log = LogFactory.getLog(LoginThread.class);
	
	/** クライアントとの通信クラス. */	
	protected LoginConnection conn;
	/** 乱数. */
	protected String random = null;
	/** 接続子内サーバのインスタンス. */
	protected LoginServer loginServer = null;
	
	/**
	 * Standalone loop that polls every 100 ms. An exception is logged and continue resumes
	 * polling, so only a false return reaches the close and return.
	 */
	public void run() {
		while ( true ) {
			try {
				while ( process() ) {
					Thread.sleep(100);
				}
			} catch ( Exception e ) {
				log.error("error in receive.", e);
				continue;
			}

			try {
				conn.close();
			} catch ( Exception e ){
				log.error("socket close error.", e);
			}
			return;
		}
	}
		
	
	@Override
	public boolean process() throws InterruptedException, PacketFormatException,
	NoSuchAlgorithmException, IOException{
		// Every false return closes the connection first, as the caller only drops the process.
		if ( conn.isConnected() == false ) {
			conn.close();
			return false;
		}
		
		if ( conn.isTimeout() ) {
			log.error("timeout.");
			conn.close();
			return false;
		}
		
		// No waiting data is not an end: returning true keeps the process polled on the next tick.
		if ( conn.isReceive() == false ) {
			return true;
		}
		
		// パケット受信.
		Packet pac = conn.receive();
				
		if (pac.getType() == Type.HELLO) {
			// HELLOを受信したら、ランダムな文字列を返す.
			Packet sendPacket = PacketFactory.createHelloPacket(random);
			conn.send(sendPacket);	
		} else if ( pac.getType() == Type.LOGIN) {
			Packet sendPacket = null;				
			// ログインパケットの場合.
			if ( isLogin(pac) ) {
				String connectId = LoginPacket.digest(pac.getString("userId") + random);
				loginServer.getListeningServer().reservLoginID(connectId);
	
				sendPacket = PacketFactory.createLoginSuccessPacket(loginServer.getListeningServer().getAddress(), connectId);
				if ( log.isTraceEnabled() ) {
					log.trace("send packet\n" + new String(sendPacket.toBytes().array()));
				}
			} else {
				sendPacket = PacketFactory.createLoginFailurePacket();
			}
			
			conn.send(sendPacket);	
			// One login attempt per connection: after success or failure the reply is sent, the
			// socket is closed and polling stops.
			conn.close();
			return false;
		} else {
			log.error("receive invalid packet.");
		}

		return true;
	}
	
	/**
	 * ログインパケットの確認.
	 * @param pac ログインパケット.
	 * @return true:パケットチェック通過.
	 * @throws PacketFormatException 
	 * @throws NoSuchAlgorithmException 
	 */
	protected boolean isLogin(Packet pac) throws PacketFormatException, NoSuchAlgorithmException{
		String id = pac.getString("userId");
		String pass = pac.getString("password");
		
		String digest = null;
		try {
			// Matches only if the client digested the same stored password with the random value
			// from the HELLO reply. An unknown userId throws NotFountAccountException, which is
			// logged and ends in false.
			digest = LoginPacket.digest(loginServer.getAccountManager().getPassword(id) + random);
			// パケットから取ってきたpasswordと、random+データから生成したDigestがあってるかチェック.
			if (digest.equals(pass) ) {
				return true;
			}
			
			log.error("userId=" + id + ", password error.");
		} catch ( NotFountAccountException e ) {
			log.error("userId=" + id, e);
		}
		
		return false;
	}
		
	/**
	 * コンストラクタ.
	 * @param server ログインサーバ.
	 * @param conn ログインクライアントとの接続.
	 * @throws NoSuchAlgorithmException
	 */
	public LoginThread(LoginServer server, LoginConnection conn) throws NoSuchAlgorithmException {
		this.conn = conn;
		loginServer = server;
		// Fixed for the connection's life, so the HELLO reply, the password check and the connect
		// ID all use the same value.
		random = LoginPacket.digest(Long.toHexString(new SecureRandom().nextLong()));		
	}
}
