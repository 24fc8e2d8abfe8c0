/*
 * Holds the field keys for connect packets: requests carry connectid, while responses carry
 * success and charactorid.
 */
package jp.quadevex.mmosf.server.packet;

public class ConnectPacket extends Packet
{
	public static final String SUCCESS = "success";

	public static final String CONNECTID = "connectid";

	public static final String CHARACTORID = "charactorid";

	public ConnectPacket()
	{
	}

}
