/*
 * Records whether an UPDATE packet has been sent since the last update snapshot, so a test can
 * poll isUpdate.
 */
package jp.quadevex.mmosf.server.test;

import java.io.IOException;
import java.util.List;

import jp.quadevex.mmosf.server.DirectConnection;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.Type;

public class DebugConnection extends DirectConnection {
    /**
     * volatile, so a thread polling isUpdate sees writes made by the thread that sends or takes
     * snapshots.
     */
    private volatile boolean isUpdate = false;

	public DebugConnection()
	{
		super();
	}
	
    public boolean isUpdate()
    {
        return isUpdate;
    }

    @Override
	public List<Mob> getUpdateSnapshot()
    {
        isUpdate = false;
    	return super.getUpdateSnapshot();
	}
    
    @Override
	public void send( Packet packet ) throws IOException, PacketFormatException 
	{
	    if(packet.getType() == Type.UPDATE){
	        // Set before super.send, so the flag is raised even if sending throws.
	        isUpdate = true;
	    }
        super.send( packet );		
	}
}
