package jp.quadevex.mmosf.server.loginserver.test;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import jp.quadevex.mmosf.server.ListeningServer;
import jp.quadevex.mmosf.server.db.AccountManager;
import jp.quadevex.mmosf.server.loginserver.LoginServer;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ログインテスト.
 */
public class TestLoginServer {
	
	/** ログイン用のサーバーアドレス. */
	private static final String LOGIN_HOST = "127.0.0.1";
	/** ログインサーバーのポート番号. */
	private static final int LOGIN_PORT = 2001;	
	/** ログインサーバ. */
	static private LoginServer loginServer;
	
	/**
	 * サーバー初期化.
	 */
	@BeforeClass
	public static void initServer(){
		try {
		    LogFactory.getFactory().setAttribute("org.apache.commons.logging.log", "org.apache.commons.logging.impl.Log4JLogger");		

			// getPath() needs the resource to be a plain file on disk, not inside a jar.
			URL url = TestLoginServer.class.getClassLoader().getResource("jp/quadevex/mmosf/server/conf/log4j.properties");
			PropertyConfigurator.configure(url.getPath());

			// 接続待ち受けのサーバー起動.
			ListeningServer listeningServer = new ListeningServer(2000);
			loginServer = new LoginServer(2001);
						
			loginServer.setListeningServer(listeningServer);

			// アカウントファイル指定.
			AccountManager manager = new AccountManager();
			url = TestLoginServer.class.getClassLoader().getResource("jp/quadevex/mmosf/server/db/account.txt");
			manager.loadAccountFile(url.getPath());
			loginServer.setAccountManager(manager);
			
			// ログインサーバー起動.
			Thread th1 = new Thread(loginServer);
			th1.start();
			
			// マップサーバー起動.
			Thread th2 = new Thread(listeningServer);
			th2.start();

		} catch ( Exception e ) {
			// A setup failure is only printed; the tests then fail when they cannot connect.
			System.out.println(e.toString());
		}
	}	
	
	/**
	 * ログインテスト.
	 */
	@Test
	public void testLogin(){
		try {
			ClientConnection conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
			// Expects account.txt to hold user aaa whose stored password is bbb.
			Packet pac = login(conn, "aaa", "bbb");

			Assert.assertEquals("not LoginPacket", pac.getType(), 0L);
			
			Assert.assertTrue("login failed", pac.getBoolean("success"));
			conn.close();
		} catch ( Exception e ) {
			Assert.fail(e.toString());
		}
	}

	protected Packet login(ClientConnection conn, String id, String password) throws NoSuchAlgorithmException, IOException, PacketFormatException, InterruptedException, UnknownHostException{
		// Helloパケット送信.
		Packet pac = PacketFactory.createHelloPcaket(null);
		conn.send(pac);
		
		// Helloパケット受信.
		pac = receive(conn);		
		Assert.assertEquals("not HelloPacket.", pac.getType(), 4L);
		String random = pac.getString("random");
		
		// ログインリクエストパケット送信.
		pac = PacketFactory.createLoginRequestPcaket(id, password, random);
		conn.send(pac);
		
		// ログインパケット受信.
		pac = receive(conn);
		return pac;
	}
	
	protected Packet receive(ClientConnection conn) throws InterruptedException{
		// Polls every 100 ms with no time limit, so a missing reply makes the test hang.
		while ( conn.isReceive() == false ) {
			Thread.sleep(100);
		}
		Packet pac = conn.receive();
		return pac;
	}
	
	@Test
	public void testConnect(){
		try {
			ClientConnection conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
			Packet pac = login(conn, "aaa", "bbb");

			Assert.assertEquals("not LoginPacket", pac.getType(), 0L);
			
			Assert.assertTrue("login failed", pac.getBoolean("success"));
			// The login connection is closed first; the server ends that session after replying
			// anyway.
			conn.close();
			
			// 接続要求.
			ClientConnection conn2 = new ClientConnection(pac.getString("hostadress"), pac.getInt("loginPort"));
			
			Packet sendPac = PacketFactory.createConnectRequestPcaket(pac.getString("connectid"));
			conn2.send(sendPac);
			
			// 接続応答受信.
			pac = receive(conn2);
			Assert.assertEquals(pac.getType(), 5L);
			Assert.assertTrue(pac.getBoolean("success"));
			
			// チャットメッセージ送信.
			sendPac = PacketFactory.createMessagePacket(ChatMessage.createSay("A", "Hello !"));
			conn2.send(sendPac);

			// チャットメッセージ受信.
			pac = receive(conn2);		
			Assert.assertEquals(pac.getType(), 2L);
			Assert.assertTrue(pac.getString("MESSAGE").equals("Hello !"));
			
			// ログアウト送信.
			sendPac = PacketFactory.createLogoutPacket(true);
			conn2.send(sendPac);
			
			pac = receive(conn2);		
			Assert.assertEquals(pac.getType(), 1L);
			Assert.assertTrue(pac.getBoolean("SUCCESS"));
			
			conn2.close();
		} catch ( Exception e ) {
			Assert.fail(e.toString());
		}

		
	}
	
}
