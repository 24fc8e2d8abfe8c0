/*
 * Holds the field keys and target-kind codes for an action command: TYPE selects a mob or item
 * target, TARGETID or SLOTID names it, and COMMANDID gives the chosen action.
 */
package jp.quadevex.mmosf.server.packet;

public class ActionPacket extends Packet
{
	public static final String TYPE = "type";

	public static final int TYPE_MOB = 0;

	public static final int TYPE_ITEM = 1;

	public static final String TARGETID = "targetid";

	public static final String SLOTID = "slotid";

	public static final String COMMANDID = "commandid";

	public ActionPacket()
	{
	}
}
