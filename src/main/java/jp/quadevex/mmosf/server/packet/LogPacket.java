package jp.quadevex.mmosf.server.packet;

/**
 * 表示メッセージパケット。
 */
public class LogPacket extends Packet {
	/** 表示メッセージ */
	public static final String MESSAGE = "message";
}
