/*
 * Sends monitoring messages to a commons-logging log at info level through one lazily created
 * shared instance, optionally appending a packet's serialized bytes as text.
 */
package jp.quadevex.mmosf.admin;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalMonitor
{

	// ---- static ----
	private static Log log = LogFactory.getLog(LocalMonitor.class);

	private static LocalMonitor monitor;

	public static LocalMonitor getMonitor()
	{
		if (monitor == null)
			monitor = new LocalMonitor();
		return monitor;
	}

	// ---- instance ----
	public void log(String message)
	{
		log.info(message);

	}

	public void log(String message, Packet packet)
	{
		// Checked first so the packet is serialized only when info output is enabled.
		if (log.isInfoEnabled())
		{
			try
			{
				log.info(message + new String(packet.toBytes().array()));
			}
			catch (PacketFormatException e)
			{
				// If serialization fails, only the exception is logged and the message is dropped.
				log.error(e);
			}
		}
	}

}
