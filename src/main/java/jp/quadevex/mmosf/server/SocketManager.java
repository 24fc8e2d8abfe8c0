package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ソケットの通信を管理するクラス。
 */
public class SocketManager {
	private static Log log = LogFactory.getLog(SocketManager.class);

	/**
	 * 接続状況。
	 */
	protected Socket socket;

	/**
	 * コンストラクタ。
	 * コネクタサーバ等からの接続済み状態。
	 * @param socket 接続済みのソケット。
	 */
	public SocketManager(Socket socket) {
		this.socket = socket;
		try {
			this.socket.setTcpNoDelay(true);
			// Nagle delay is off so small packets go out at once. Reads block at most 5 s. If
			// setting these fails, it is only logged and the socket keeps its defaults.
			this.socket.setSoTimeout(5000);
		} catch (SocketException e) {
			log.error(e);
		}
	}
	/**
	 * コンストラクタ。
	 * サーバ間接続から利用。
	 * @param addr 接続先
	 * @throws IOException 接続できなかった場合
	 */
	public SocketManager(SocketAddress addr) throws IOException {
		// Sockets opened here do not get the no-delay or read-timeout settings.
		this.socket = new Socket();
		this.socket.connect(addr);
	}

	/**
	 * 接続IDを返す。
	 * @return 接続ID
	 */
	public String getConnectId() {
		if( this.socket==null ) {
			return null;
		}
		return this.socket.toString();
	}

	/**
	 * 受信確認。<br>
	 * @return 受信パケットがあればtrue
	 * @throws IOException 接続状態での確認中にエラー
	 */
	public boolean isReceiveSocket() throws IOException {
		// Nonzero only means some bytes are buffered, not that a whole packet has arrived.
		if( this.socket.getInputStream().available()!=0 ) {
			return true;
		}
		return false;
	}

	/**
	 * 一括読みだし。<br>
	 * 読み込んだデータをキャッシュに格納する。<br>
	 * @param cache 読み込みキャッシュ
	 * @throws IOException ソケットの読み込み時にエラー
	 */
	public void read(PacketCache cache) throws IOException {
		cache.put(this.socket.getInputStream());
	}
	
	/**
	 * 書き込み処理。<br>
	 * すべての通信はこのメソッドを利用するようにする。<br>
	 * @param buff 書き込み対象のデータ。
	 * @param os 出力ストリーム
	 */
	private static void write(ByteBuffer buff,OutputStream os) throws IOException {
		try {
			// バイト数を書き込む。
			ByteBuffer buffSize = ByteBuffer.allocate(PacketCache.INT_SIZE);
			buffSize.putInt(buff.array().length);
			os.write(buffSize.array(),0,buffSize.array().length);

			os.write(buff.array(),0,buff.array().length);
			os.flush();
		} catch( SocketTimeoutException e ) {
			// A write timeout becomes FatalIOError, which processMain treats as a lost connection.
			FatalIOError error = new FatalIOError("timeout in write, ",e);
			error.fillInStackTrace();
			throw error;
		}
	}

	/**
	 * 書き込み。
	 * @param buff 書き込むデータ。
	 * @throws IOException 書き込み時のエラー。
	 */
	public void write(ByteBuffer buff) throws IOException {
		write(buff,this.socket.getOutputStream());
	}

	/**
	 * 終了。
	 */
	public void close() throws IOException {
		this.socket.close();
	}

	/**
	 * 接続確認。<br>
	 * 未接続・切断済みの場合はfalseとする。<br>
	 * @return 接続済みの場合はtrue。
	 */
	public boolean isConnected() {
		return this.socket.isConnected() && !this.socket.isClosed();
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.socket.toString();
	}
	
}
