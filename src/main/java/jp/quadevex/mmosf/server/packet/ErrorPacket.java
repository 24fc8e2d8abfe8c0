package jp.quadevex.mmosf.server.packet;

/**
 * エラーメッセージパケット。
 */
public class ErrorPacket extends Packet {
	/** インベントリ全てのスロットが埋まっている */
	public static final int INVENTORYFULL = 0;
}
