/*
 * Checked exception raised when packet data cannot be read or built, and it offers the four
 * standard Exception constructors.
 */
package jp.quadevex.mmosf.server.packet;

public class PacketFormatException extends Exception
{
	private static final long serialVersionUID = 6060940674831806772L;
	
	public PacketFormatException()
	{
	}

	public PacketFormatException(String message)
	{
		super(message);
	}

	public PacketFormatException(Throwable cause)
	{
		super(cause);
	}

	public PacketFormatException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
