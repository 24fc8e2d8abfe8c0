package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class ListenerManager {

	/**
	 * Created unbound. The constructor binds it, so a bind failure closes it and surfaces as
	 * IOException from the constructor.
	 */
	protected ServerSocket listener = new ServerSocket();

	public ListenerManager(int port) throws IOException {
		try {
			listener.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			listener.close();
			throw e;
		}
	}

	public SocketManager accept() throws IOException {
		return new SocketManager(listener.accept());
	}

	/**
	 * Reports the port actually bound, which differs from the requested one when port 0 was
	 * passed.
	 */
	public int getLocalPort() {
		return listener.getLocalPort();
	}
}
