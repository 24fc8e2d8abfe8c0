/*
 * Client-side UserConnection for the test client, wrapping a SocketManager built from the server's
 * socket address and port; the String constructor resolves the host through InetAddress.getByName
 * first.
 */
package jp.quadevex.mmosf.server.loginserver.test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import jp.quadevex.mmosf.server.SocketManager;
import jp.quadevex.mmosf.server.UserConnection;

/**
 * クライアントのConnection.
 * 　テストクライアントプログラムだけど。
 */
public class ClientConnection extends UserConnection {
	public ClientConnection(String url, int port) throws IOException{
		this(InetAddress.getByName(url), port);
	}
	/**
	 * コンストラクタ.
	 * @param addr 接続先サーバーのアドレス.
	 * @param port 接続先サーバーのポート.
	 * @throws IOException
	 */
	public ClientConnection(InetAddress addr, int port) throws IOException{
		super(new SocketManager(new InetSocketAddress(addr, port)));
	}
}
