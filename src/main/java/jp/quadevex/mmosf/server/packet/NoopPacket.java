/*
 * Carries no fields and is used as a connection-check packet.
 */
package jp.quadevex.mmosf.server.packet;

public class NoopPacket extends Packet
{
	public NoopPacket()
	{
		super();
	}
}
