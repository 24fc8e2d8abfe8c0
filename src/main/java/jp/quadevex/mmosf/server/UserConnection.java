/*
 * Wraps a SocketManager with a receive cache and a send queue for one client. On the receive side,
 * isReceive first checks the PacketCache, then checks socket availability and reads the available
 * bytes into the cache, and receive() takes one buffered packet and parses it. On the send side,
 * send() queues a packet's bytes and then drains the queue through SocketManager.write, stamping
 * lastSendTime after each write. isFailedSending uses that stamp to send a noop once TIME_LIMIT
 * milliseconds pass without output.
 */
package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * クライアントの自端末クラス。<br>
 * 自端末の状態や接続端末接続状態と、その通信の管理を行う。
 * 
 */
public class UserConnection {

	/**
	 * Milliseconds, compared against a System.currentTimeMillis difference; 30000 is 30 seconds.
	 */
	protected final static int TIME_LIMIT = 30000; 

	private static final Log log = LogFactory.getLog(UserConnection.class);
	
	static final int BUFF_SIZE = 4096;
	
	/**
	 * 接続状態。
	 */
	protected SocketManager sockManager = null;
	/**
	 * 接続状態。(idle化した場合に必要)
	 * 接続のユニークキー。
	 */
	protected String connectID;

	/**
	 * 受信したデータを溜めるキャッシュ。
	 */
	protected PacketCache cacheReceive=null;
	
	/**
	 * 送信データのキャッシュ。
	 * 同期用に利用するので、addAllメソッドの利用は禁止。
	 */
	protected List<ByteBuffer> cacheSend=null;
	
	/**
	 * 前回クライアントに送った時間。たいていこれとtimeoutを監視すればよいはず。
	 */
	protected long lastSendTime=0;
	
	/**
	 * Leaves every field null, so a subclass has to set sockManager and both caches before any
	 * other method is used.
	 */
	protected UserConnection() {
	}
	
	/**
	 * コンストラクタ。
	 * @param manager SocketManager。
	 */
	public UserConnection(SocketManager manager)  {
		if( manager!=null ) {
			this.connectID = manager.getConnectId();
		}
		// Starting from the construction time means the first noop falls due TIME_LIMIT after the
		// connection is created.
		this.lastSendTime = System.currentTimeMillis();
		this.cacheReceive = new PacketCache();
		this.cacheSend = new LinkedList<ByteBuffer>();
		this.sockManager = manager;
	}

	
	/**
	 * 受信したかどうかを確認する。
	 * キャッシュされている場合もトゥルーを返す。
	 * @return 受信済みならtrue。
	 */
	public boolean isReceive() {
		try {
			if( isReceiveCache() ) {
				return true;
			}
			// 受信情報がない場合は速やかにfalseを返す。
			if( !this.sockManager.isReceiveSocket() ) {
				return false;
			}

			// The read may not complete a whole packet, so the cache is checked again afterwards.
			cacheReceivePacket();
			if( !isReceiveCache() ) {
				return false;
			}
		} catch (IOException e) {
			// I/O errors are reported as nothing to receive rather than propagated.
			log.error(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * リクエストデータをキャッシュに格納する。
	 * @return キャッシュにデータがあればtrue。
	 * @throws IOException 受信したにも関わらず異常エラーがあった場合。
	 */
	protected boolean cacheReceivePacket() throws IOException {
		if( isReceiveCache() ) {
			return true;
		}
		
		if( this.sockManager.isReceiveSocket() ) {
			// キャッシュに保存
			this.sockManager.read(this.cacheReceive);
			if( isReceiveCache() ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * キャッシュ済みかどうかを判定。
	 * @return キャッシュ済みの場合はtrue。
	 * @throws IOException キャッシュ判定時の例外
	 */
	protected boolean isReceiveCache() throws IOException {
		return this.cacheReceive.isGet();
	}
	
	/**
	 * 受信される通信データを取得する。
	 * @return 受信したパケット
	 */
	public Packet receive() {
		try {
			ByteBuffer buff = null;

			// Returns null without blocking when neither the cache nor the socket has a complete
			// packet.
			if( !cacheReceivePacket() ) {
				return null;
			}
			buff = this.cacheReceive.get();
			if( buff==null ) {
				return null;
			}
			if( log.isTraceEnabled() ) {
				log.trace(new String(buff.array()));
			}
			// リクエストを解析して取得。
			return PacketFactory.parsePacket(buff);
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * 送信を行う。<br>
	 * パケットをキャッシュに格納してから送信する。<br>
	 * @param packet 送信するパケット。
	 * @throws PacketFormatException パケットのフォーマットが誤り。
	 * @throws IOException 送信時の例外
	 */
	public void send(Packet packet) throws IOException, PacketFormatException {
		// パケットをキャッシュに保存して送信。
		cacheSendPacket(packet);
		sendPacket();
	}
	/**
	 * パケットを送信する。
	 * @throws IOException 送信時のI/O例外
	 */
	public void sendPacket() throws IOException {
		// Drains the whole queue, including buffers that other threads add while it runs.
		while( !this.cacheSend.isEmpty() ) {
			ByteBuffer buff;
			synchronized( this.cacheSend ) {
				// The head is read without removal, so a write that throws leaves the buffer
				// queued for the next sendPacket.
				buff = this.cacheSend.get(0);
			}
			if( log.isTraceEnabled() ) {
				log.trace("send: length = "+buff.array().length);
				log.trace("send: data = \n"+new String(buff.array()));
			}
			// SocketManager writes a big-endian int length prefix and then the payload, and
			// flushes.
			this.sockManager.write(buff);
			synchronized( this.cacheSend ) {
				// Removal happens only after a successful write, which keeps each buffer in order
				// at the head until it is sent.
				this.cacheSend.remove(0);
			}
			// 送信できた時間
			this.lastSendTime = System.currentTimeMillis();
		}
		return;
	}
	
	/**
	 * パケットをキャッシュに格納する。
	 * @param packet 送信パケット。
	 * @throws PacketFormatException パケットのフォーマットが誤り。
	 */
	protected void cacheSendPacket(Packet packet) throws PacketFormatException {
		synchronized( this.cacheSend ) {
			// toBytes runs inside the lock; if it throws PacketFormatException, nothing is queued.
			this.cacheSend.add(packet.toBytes());
		}
	}

	/**
	 * 最後の送信時間から問題ない範囲かどうかを計算する。<br>
	 * 接続が切れていなければおそらくNoopで規約より出力されているはずのため、
	 * その時間＋タイムアウトでこのメソッドは利用できるはず。<br>
	 * @return 問題ない場合はtrue。
	 */
	protected boolean islastSendNearly() {
		// 通信してからNoop応答時間+タイムアウトの間は問題なしと判定。
		long now = System.currentTimeMillis();
		// With lastSendTime 1000 and now 31001, the gap 30001 exceeds 30000, so a noop is due.
		if( now - this.lastSendTime > getTimeLimit() ) {
			return false;
		}
		return true;
	}
	/**
	 * 送信確認。<br>
	 * 最後の送信から時間が経っていればNoopを送信する。<br>
	 * 失敗でなければよい。<br>
	 * @return 送信失敗した場合はtrue。
	 */
	public boolean isFailedSending() {
		// 時間内なら問題なし。
		if( islastSendNearly() ) {
			return false;
		}
		try {
			// A successful noop refreshes lastSendTime through sendPacket, which restarts the
			// window.
			send(PacketFactory.createNoopPacket());
			return false;
		} catch (Exception e) {
			log.error("noop error.",e);
			return true;
		}
	}

	/**
	 * タイムリミット制限。<br>
	 * @return タイムアウト制限
	 */
	protected int getTimeLimit() {
		return TIME_LIMIT;
	}

	/**
	 * 送信データが無いかを確認する。<br>
	 * 主にクローズのチェックをして、close前にすべて送信する。<br>
	 * @return 送信データがある場合はtrue。
	 */
	public boolean isSendPacket() {
		if( this.cacheSend.size()>0 ) {
			return true;
		}
		return false;
	}

	/**
	 * 切断
	 */
	public void close() {
		//  後処理
		try {
			// Queued but unsent buffers are not flushed here; callers can check isSendPacket
			// first.
			this.sockManager.close();
		} catch (Exception e) {
			log.error("error in close, ",e);
		}
	}

	/**
	 * 接続状態確認
	 * @return 接続していればtrue
	 */
	public boolean isConnected() {
		return this.sockManager.isConnected();
	}

}
