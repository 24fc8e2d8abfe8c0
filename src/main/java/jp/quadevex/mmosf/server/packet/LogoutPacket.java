/*
 * Holds the key for a logout reply, which carries one boolean success flag.
 */
package jp.quadevex.mmosf.server.packet;

public class LogoutPacket extends Packet {
	/** ログアウト成功したかを示す。 */
	public static final String SUCCESS = "SUCCESS";

	public LogoutPacket() {
	}
}
