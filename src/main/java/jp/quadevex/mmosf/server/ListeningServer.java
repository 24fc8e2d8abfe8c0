/*
 * Accepts TCP connections on a port through ListenerManager and hands each one to a ReceiveThread.
 * Every ReceiveThread shares one lazily created MatchingServer. run uses processBlocking2, where a
 * single SingleProcessThread2 worker takes every connection; processBlocking instead starts a new
 * thread per connection. Both loops block forever. Subclasses can change the connection type by
 * overriding createUseConnection, and how receiving starts by overriding startReceive.
 */
package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import jp.quadevex.mmosf.server.loginserver.SingleProcessThread2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListeningServer implements Runnable {

	private static final Log log = LogFactory.getLog(ListeningServer.class);

	protected ListenerManager listener;
	private MatchingServer matching = null;

	protected Map<String, Long> reserveLoginID = null;

	public ListeningServer(int port) throws IOException {
		listener = new ListenerManager(port);
		reserveLoginID = new HashMap<String, Long>();

	}

	public void run() {
		processBlocking2();
	}

	/**
	 * Starts one ReceiveThread per accepted connection. A failed accept is logged and the loop goes
	 * on.
	 */
	public void processBlocking() {
		while (true) {

			SocketManager socket = null;
			try {
				socket = listener.accept();

			} catch (IOException e) {
				log.error("error in listening.", e);
				continue;
			}

			UserConnection userConnection = null;
			try {
				userConnection = createUseConnection(socket);
				startReceive(getMatchingServer(), userConnection);
			} catch (Exception e) {
				//	接続前に失敗したのでエラー表示
				log.error("error in receive.", e);
			}
		}
	}

	/**
	 * 一個しかスレッドを持たない
	 */
	public void processBlocking2() {
		SingleProcessThread2 th = new SingleProcessThread2(100);
		new Thread(th).start();

		// All connections are handed to the one worker thread started above. A failed accept is
		// logged and the loop goes on.
		while (true) {

			SocketManager socket = null;
			try {
				socket = listener.accept();

			} catch (IOException e) {
				log.error("error in listening.", e);
				continue;
			}

			UserConnection userConnection = null;
			try {
				userConnection = createUseConnection(socket);
				th.addProcess(new ReceiveThread(
						getMatchingServer(), userConnection));
			} catch (Exception e) {
				//	接続前に失敗したのでエラー表示
				log.error("error in receive.", e);
			}
		}
	}

	protected UserConnection createUseConnection(SocketManager manager)
			throws InvalidConnectionException {
		return new UserConnection(manager);
	}

	protected void startReceive(MatchingServer matchingServer,
			UserConnection conn) {
		Thread th = new Thread(new ReceiveThread(matchingServer, conn));
		th.start();
	}

	/**
	 * Created on first use by the accept loop and then reused, so every connection shares the same
	 * MatchingServer.
	 */
	protected MatchingServer getMatchingServer() {
		if (matching == null) {
			matching = new MatchingServer();
		}
		return matching;
	}

	public InetSocketAddress getAddress() {
		// Reports the loopback address with the bound port, although the listener is bound on all
		// local addresses.
		return new InetSocketAddress("127.0.0.1", listener.getLocalPort());
	}

	public void reservLoginID(String connectID) {
		// Records the reservation time in milliseconds; a repeated ID overwrites its earlier time.
		reserveLoginID.put(connectID, System.currentTimeMillis());
	}
}
