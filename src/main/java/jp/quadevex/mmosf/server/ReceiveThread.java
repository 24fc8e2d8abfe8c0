/*
 * Carries one client session from its opening CONNECT packet through player loading, packet relay
 * and logout, over a UserConnection and a MatchingServer. It can be driven two ways: run()
 * performs the whole session in one call, and process() performs one step per call, using the
 * state field to remember the phase. Both paths share conn, matching and pc and keep the same
 * order. A CONNECT packet must arrive first. processDataLoad then sends the connect response and
 * registers pc with matching, processMain forwards each further packet to matching, and
 * processLogout unregisters pc and closes the connection.
 */
package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.util.Random;

import jp.quadevex.mmosf.server.loginserver.SingleProcess;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.Type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * クライアントからのリクエストを管理・処理するスレッド。<br>
 *
 */
public class ReceiveThread extends SingleProcess implements Runnable {

	private static final Log log = LogFactory.getLog(ReceiveThread.class);

	/**
	 * ユーザとの通信待ち受け
	 */
	protected UserConnection conn;		
	
	/**
	 * マッチング用のクラス。ユーザ間通信の拠点。
	 */
	protected MatchingServer matching;	
	
	/**
	 * SingleProcessの状態遷移。
	 */
	protected int state;
	/**
	 * 接続中。
	 */
	public static final int STATE_CONNECTING=0;
	/**
	 * データダウンロード中。
	 */
	public static final int STATE_DATA_LOADING=1;
	/**
	 * ゲーム中。
	 */
	public static final int STATE_GAMING=2;
	/**
	 * ログアウト中。
	 */
	public static final int STATE_LOGOUT=3;

	/**
	 * ログイン後はこれをセットする。
	 */
	protected PlayerCharactor pc;

	/**
	 * コンストラクタ
	 * 接続及びデータのロードは別メソッドで行う。
	 * @param matching マッチングサーバの参照。
	 * @param conn 接続済みのユーザ接続。
	 */
	public ReceiveThread(MatchingServer matching,UserConnection conn) {
		this.conn = conn;
		this.matching = matching;
		// The session starts in STATE_CONNECTING so that the first process() call runs the
		// handshake; run() reads state only through isValidConnect.
		this.state = STATE_CONNECTING;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// スレッド開始
		if( !isValidConnect() ) {
			log.error("invalid connect.");
			this.conn.close();
			return;
		}
		// Loading happens only after a CONNECT was accepted; null means the connect response could
		// not be sent, and pc was then never registered.
		this.pc = processDataLoad();
		if( this.pc==null ) {
			// Passing null skips unregister, since nothing was registered with matching.
			processLogout(null);
			return;
		}

		// The loop ends only when processMain returns false or the thread is interrupted; any
		// other exception is logged and polling continues.
		while(true) {
			try {
				if( !processMain(this.pc) ) {
					break;
				}
				// processMain returns true immediately when nothing has arrived, so this loop
				// polls, and yielding gives other threads a turn between polls.
				Thread.yield();
			} catch (InterruptedException e) {
				log.error(e);
				break;
			} catch (Exception e) {
				log.error(e);
			}
		}
		
		// pc is non-null here, so processLogout also unregisters it from matching.
		processLogout(this.pc);
	}

	/**
	 * ログアウト処理。
	 * @param pc プレイヤーキャラクタ。
	 */
	protected void processLogout(PlayerCharactor pc) {
		// ログアウト処理
		if( pc!=null ) {
			this.matching.unregister(pc);
			log.info("logout:"+pc.getId());
		}
		this.conn.close();
	}

	/**
	 * 切断するまでのメイン処理。<br>
	 * イベントの授受を行う。<br>
	 * 切断されたらログアウト状態にしてfalseを返す。
	 * @param pc プレイヤーキャラクタ。
	 * @return 処理をするならtrue。
	 * @throws InterruptedException 割り込み時の例外
	 * @throws PacketFormatException 受信パケットのフォーマットが規約通りでない
	 * @throws IOException 受信・送信時の例外
	 */
	protected boolean processMain(PlayerCharactor pc) throws InterruptedException, PacketFormatException, IOException {
		Packet packet;
		// The connection state is checked before any read, so a closed socket ends the session
		// without touching the cache.
		if( !this.conn.isConnected() ) {
			// 接続が無くなったら、キャラクタをログアウトとする。
			this.state = STATE_LOGOUT;
			return false;
		}
		// ping-pong
		if( this.conn.isFailedSending() ) {
			// 接続が無くなったら、キャラクタをログアウトとする。
			this.state = STATE_LOGOUT;
			return false;
		}
		// 受信
		try {
			// isReceive also moves any available socket bytes into the receive cache; false means
			// no complete packet yet, so true is returned to keep polling.
			if( !this.conn.isReceive() ) {
				// 受信するものが無ければループ待機モード。
				return true;
			}
			packet = this.conn.receive();
			if( packet.getType() == Type.LOGOUT ) {
				// 接続終了時のパケット
				Packet ret = PacketFactory.createLogoutPacket(true);
				// The logout acknowledgement is sent before the state changes, so the client gets
				// a reply before the caller closes the connection.
				this.conn.send(ret);
				this.state = STATE_LOGOUT;
				return false;
			}
			// Every packet other than LOGOUT goes to the matching server, paired with the sender's
			// character.
			this.matching.put(packet,pc);
		} catch (FatalIOError e) {
			log.error("error in receive, ", e);
			// 接続が無くなったら、ログアウトとする。
			this.state = STATE_LOGOUT;
			return false;
		}
		return true;
	}

	/**
	 * データ読み込み。
	 * 失敗した場合はnullを返す。
	 * @return プレイヤーキャラクター。
	 */
	protected PlayerCharactor processDataLoad() {
		Packet retPacket;
		// 乱数の種には接続のハッシュ値をつかう。
		Random r = new Random(this.conn.hashCode());
		
		// 実際にはプレイヤーキャラクターをロードする処理。
		PlayerCharactor pc = new PlayerCharactor( r.nextInt(26)+18,r.nextInt(8)+7,(char)('ａ'+r.nextInt(26)),this.conn.hashCode(),this.conn );

		// 読み込み済みを応答
		try {
			// The response carries the new character's id and is sent before registration, so a
			// failed send leaves matching untouched.
			retPacket = PacketFactory.createConnectResponsePacket(pc.getId(), true);
			this.conn.send(retPacket);
		} catch (Throwable e) {
			log.error("connect response error.",e);
			this.state = STATE_LOGOUT;
			return null;
		}

		
		log.info("load player data:"+this.conn.sockManager.toString()+":"+pc.getId());

		// アクティブプレイヤーに登録する
		this.matching.register(pc);

		return pc;
	}

	/**
	 * 接続が正しく実施されているかどうかを判定する。
	 * 現状はクライアント(コネクタサーバ)からパケットが送られなければ終了できない。
	 * @return 正しい場合はtrue。
	 */
	protected boolean isValidConnect() {
		// Polls processConnect every 100 ms and returns true once it stops waiting without setting
		// STATE_LOGOUT, which is how an accepted CONNECT packet shows up.
		boolean isNext = false;
		// 接続開始時刻。現状は未使用。
		long timeBegin = System.currentTimeMillis();
		while (true) {
			try {
				isNext = processConnect();
				if( !isNext ) {
					if( this.state!=STATE_LOGOUT ) {
						return true;
					}
					break;
				}
				// 接続以外はスリープ
				Thread.sleep(100);
			} catch( InterruptedException e ) {
				// No connect packet has arrived yet.
				log.error(e);
				break;
			} catch (Exception e) {
				// Other exceptions, such as PacketFormatException from a bad packet, are logged
				// and the wait goes on.
				log.error(e);
			}
		}
		return false;
	}

	/**
	 * 接続シーケンスの処理。<br>
	 * 接続パケットを受信しないと次に進まない。<br>
	 * @return 受信待ちを続けるならtrue。
	 * @throws PacketFormatException 受信パケットのフォーマットが規約通りでない
	 */
	protected boolean processConnect() throws PacketFormatException {
		Packet packet;
		// 受信
		if( !this.conn.isReceive() ) {
			// 受信するものが無ければループ待機モード。
			return true;
		}
		packet = this.conn.receive();
		// Only a connect packet is accepted. Any other first packet ends the session.
		if( packet.getType() != Type.CONNECT ) {
			// 接続以外のパケットは受け付けない。
			this.state = STATE_LOGOUT;
			return false;
		}
		log.info("connect:"+this.conn.sockManager.toString()+":"+this.conn.connectID);
		// Both this return and the rejection return false; the caller tells them apart by state,
		// which is STATE_LOGOUT on rejection and unchanged on acceptance.
		return false;
	}

	/* (非 Javadoc)
	 * @see jp.quadevex.mmosf.server.loginserver.SingleProcess#process()
	 */
	@Override
	public boolean process() throws Exception {
		// Each call advances by at most one phase; true tells the caller to call again, and false
		// means the connection has been closed.
		switch( this.state ) {
		case STATE_CONNECTING:
			if( !processConnect() ) {
				if( this.state==STATE_LOGOUT ) {
					processLogout(null);
					return false;
				}
				// The move to data loading takes effect on the next call, so loading is a separate
				// step from the handshake.
				this.state = STATE_DATA_LOADING;
			}
			break;
		case STATE_DATA_LOADING:
			this.pc = processDataLoad();
			if( this.pc==null ) {
				// データロード失敗
				processLogout(null);
				return false;
			}
			this.state = STATE_GAMING;
			break;
		case STATE_GAMING:
			// A true result means the session stays in STATE_GAMING, including when nothing was
			// received.
			if( !processMain(this.pc) ) {
				// processMain returns false only after setting STATE_LOGOUT.
				if( this.state==STATE_LOGOUT ) {
					processLogout(this.pc);
					return false;
				}
			}
			break;
		case STATE_LOGOUT:
			processLogout(this.pc);
			return false;
		// An unknown state is treated like logout and closes the session.
		default:
			processLogout(this.pc);
			return false;
		}
		
		return true;
	}
}
