package jp.quadevex.mmosf.client.sample;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.SocketManager;
import jp.quadevex.mmosf.server.UserConnection;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.UpdateCache;
import jp.quadevex.mmosf.server.packet.MessagePacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.Type;
import jp.quadevex.mmosf.server.packet.UpdatePacket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * パケット処理を実装する。<br>
 */
public abstract class PacketProcess {
	/**
	 * サーバとのコネクション。
	 */
	protected UserConnection conn;

	/**
	 * 更新情報のキャッシュ。
	 */
	protected UpdateCache updateCache = new UpdateCache();

	/**
	 * ログアウト状態。
	 */
	protected boolean isLogout = true;

	/**
	 * キャラクタID。
	 */
	protected int charactorId;

	private static Log log = LogFactory.getLog(PacketProcess.class);

	/**
	 * メッセージを受信したことを通知する。<br>
	 *
	 * @param message メッセージ。
	 */
	public abstract void receiveMessage(ChatMessage message);

	/**
	 * 地形更新を受信したことを通知する。<br>
	 *
	 * @param self 自プレイヤーの地形更新情報。
	 * @param listMob 地形更新の情報リスト。
	 */
	public abstract void receiveUpdate(Mob self, List<Mob> listMob);

	/**
	 * 未知のパケットを受信したことを通知する。<br>
	 *
	 * @param packet 受信パケット。
	 */
	public abstract void receivePacket(Packet packet);

	/**
	 * 受信したパケットを解析する。<br>
	 *
	 * @param packet 受信したパケット。
	 * @throws PacketFormatException パケットの大きさが不正な場合に発行される。
	 */
	private void parsePacket(Packet packet) throws PacketFormatException {
		// A message is chat, an update is a map update, and a noop is ignored. Every other type,
		// including logout, goes to receivePacket.
		switch (packet.getType()) {
		case Type.MESSAGE:
			// メッセージの転送。
			MessagePacket mes = (MessagePacket)packet;
			receiveMessage(PacketFactory.parseMessagePacket(mes));
			break;
		case Type.UPDATE:
			// 地形情報の更新。
			UpdatePacket up = (UpdatePacket)packet;
			List<Mob> listUpdate = new LinkedList<Mob>();
			List<Mob> listDelete = new LinkedList<Mob>();
			PacketFactory.parseUpdatePacket(up, listUpdate, listDelete);

			// 更新パケットを保存する。
			List<Mob> listMob = this.updateCache.update(listUpdate, listDelete);

			Mob self = this.updateCache.get(this.charactorId);

			receiveUpdate(self, listMob);
			break;
		case Type.NOOP:
			// 何もしない。
			break;
		default:
			// 未知のパケットの場合。
			receivePacket(packet);
			break;
		}
	}

	/**
	 * サーバへパケットを送信する。<br>
	 *
	 * @param packet 送信パケット。
	 */
	public void send(Packet packet) {
		try {
			this.conn.send(packet);
		} catch (Exception ex) {
			// Send failures are logged, not thrown, so key and text handlers keep running.
			SampleClientFrame.log.error("send packet error.", ex);
		}
	}

	/**
	 * クライアント側の処理を起動する。<br>
	 */
	public void start() {
		// Polls every 100 ms. An exception is logged and the loop continues without sleeping. Only
		// the logout state ends the loop: a logout packet, or no connection at all.
		for (;;) {
			try {
				this.process();
				if (this.isLogout) {
					break;
				}
				Thread.sleep(100);
			} catch (Exception e) {
				SampleClient3.log.error("receive error.", e);
				if (this.isLogout) {
					break;
				}
			}
		}
	}

	/**
	 * クライアント側の処理を行う。<br>
	 *
	 * @throws PacketFormatException パケットフォーマット例外。
	 */
	public void process() throws PacketFormatException {
		if (this.conn.isReceive()) {
			Packet pack = this.conn.receive();
			// ログアウトはこの位置で一度だけのチェック。
			if (pack.getType() == Type.LOGOUT) {
				System.out.println("logout");
				this.isLogout = true;
			}
			this.parsePacket(pack);
		}
	}

	/**
	 * サーバーへメッセージを送信する。<br>
	 * @param str 送信文字列。
	 */
	public void sendMessage(String str) {
		Packet packet = null;
		// An exact "/camp" sends a logout request instead of chat. Any other text, including an
		// empty string, is sent as a say message with a null speaker.
		if (str.equals("/camp")) {
			packet = PacketFactory.createLogoutPacket(true);
		} else {
			packet = PacketFactory.createMessagePacket(
					ChatMessage.createSay(null, str));
		}
		this.send(packet);
	}

	/**
	 * ゲームサーバーへ接続する。<br>
	 *
	 * @param addr ゲームサーバーアドレス。
	 * @param connectId 連携Id。
	 * @return true 接続されたことを示す。
	 * @throws IOException ソケットエラー。
	 * @throws PacketFormatException パケットフォーマットエラー。
	 * @throws InterruptedException スレッド停止エラー。
	 */
	public boolean connect(SocketAddress addr, String connectId)
			throws IOException, PacketFormatException, InterruptedException {
		SocketManager man = new SocketManager(addr);
		UserConnection conn = new UserConnection(man);
		int charId = 0;

		// 対応を確認する。
		Packet pac = PacketFactory.createConnectRequestPacket(connectId);
		conn.send(pac);

		// Blocks, polling every 100 ms with no timeout, until the server replies.
		while (conn.isReceive() == false) {
			Thread.sleep(100);
		}
		Packet ret = conn.receive();
		// Only a connect reply is accepted. On anything else the connection is closed and this
		// object's fields stay unchanged.
		if (ret.getType() != Type.CONNECT) {
			SampleClient3.log.error("invalid packet.");
			conn.close();
			return false;
		}
		charId = ret.getInt("charactorid");

		// 成功をセットする。
		this.conn = conn;
		this.charactorId = charId;
		this.isLogout = false;

		return true;
	}

	/**
	 * ログアウト状態を返す。<br>
	 *
	 * @return ログアウトしていればtrue。
	 */
	public boolean isLogout() {
		return this.isLogout;
	}

}
