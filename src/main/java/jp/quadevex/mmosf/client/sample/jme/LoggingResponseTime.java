/*
 * Callbacks for timing responses: move timing, packet timing (parsing may fail) and sending the
 * log.
 */
package jp.quadevex.mmosf.client.sample.jme;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

public interface LoggingResponseTime {

	void startLogTimeMove();
	void logTimeMove();
	void sendLog();
	void logTime(Packet clientPacket) throws PacketFormatException;
	void startLogTime();

}
