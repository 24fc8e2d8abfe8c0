/*
 * Holds the keys for a chat message, which carries either literal text under MESSAGE or a numeric
 * MESSAGEID, together with a type and an optional speaker.
 */
package jp.quadevex.mmosf.server.packet;

public class MessagePacket extends Packet
{
	public static final String MESSAGE = "MESSAGE";

	public static final String MESSAGEID = "MESSAGEID";

	public static final String SPEAKER = "speaker";

	public static final String TYPE = "type";

	
	public MessagePacket()
	{
	}

	/**
	 * Returns the MESSAGE field as read from the formatter, and returns "bad format." only when
	 * that read throws.
	 */
	@Override
	public String toString()
	{
		try
		{
			return getString(MESSAGE);
		}
		catch (PacketFormatException e)
		{
		}
		return "bad format.";
	}

}
