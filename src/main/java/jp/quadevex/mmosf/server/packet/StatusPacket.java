/*
 * Declares a Packet subclass that adds just two public constants and no behaviour of its own.
 */
package jp.quadevex.mmosf.server.packet;

/**
 * 状態を表すパケットです
 *
 */
public class StatusPacket extends Packet{
	public static final String TYPE = "type";
	public static final int GETITEM = 0;
}
