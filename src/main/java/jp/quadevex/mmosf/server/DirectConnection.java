/*
 * In-process UserConnection that links user program code to the server through queues instead of a
 * socket. The user side puts requests in with sendServerRequest, and the server reads them through
 * receive. The server's replies arrive through send. Update packets are merged into an
 * UpdateCache, and the list it returns replaces listMob under the object's lock. Every other
 * packet waits in a response queue for receiveServerResponse. getUpdateSnapshot copies the mob
 * list under the same lock, so a reader never sees it while it is being replaced. The
 * socket-related overrides report a connection that is always up and has nothing pending to send.
 */
package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.UpdateCache;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.Type;
import jp.quadevex.mmosf.server.packet.UpdatePacket;

/**
 * ユーザプログラム用のコネクション
 */
public class DirectConnection extends UserConnection {

    private BlockingQueue<Packet> serverRequestQueue = new LinkedBlockingQueue<Packet>();
    private BlockingQueue<Packet> serverResponseQueue;
    private UpdateCache updateCache;
    private List<Mob> listMob;
    private BlockingQueue<Mob> listDeleteMob;

    public DirectConnection() {
        super();
        serverResponseQueue = new LinkedBlockingQueue<Packet>();
        updateCache = new UpdateCache();
        listMob = new LinkedList<Mob>();
        listDeleteMob = new LinkedBlockingQueue<Mob>();
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isFailedSending() {
        return false;
    }

    @Override
    public boolean isReceive() {
        if (this.serverRequestQueue.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSendPacket() {
        return false;
    }

    @Override
    public Packet receive() {
        try {
            // The empty check lets a caller poll with no request waiting and get null back instead
            // of waiting inside take.
            if (this.serverRequestQueue.isEmpty()) {
                return null;
            }
            return this.serverRequestQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Called by the server side. Update packets go into the mob cache; all other packets are
     * queued for receiveServerResponse.
     */
    @Override
    public void send(Packet packet) throws IOException, PacketFormatException {
        // An update packet must be an UpdatePacket, or the cast below throws ClassCastException.
        if (packet.getType() == Type.UPDATE) {
            List<Mob> listDelete = new LinkedList<Mob>();

            synchronized (this) {
                List<Mob> listUpdate = new LinkedList<Mob>();
                PacketFactory.parseUpdatePacket((UpdatePacket) packet, listUpdate, listDelete);
                // The list returned by the cache replaces listMob while this thread still holds
                // the lock that getUpdateSnapshot also takes.
                this.listMob = updateCache.update(listUpdate, listDelete);
            }
            // Deleted mobs are queued after the lock is released, so snapshot readers are not held
            // up while they are added.
            for (Mob mob : listDelete) {
                try {
                    this.listDeleteMob.put(mob);
                } catch (InterruptedException e) {
                }
            }
        } else {
            try {
                this.serverResponseQueue.put(packet);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void sendPacket() throws IOException {
    }

    public void sendServerRequest(Packet packet) {
        try {
            this.serverRequestQueue.put(packet);
        } catch (InterruptedException e) {
        }
    }

    public Packet receiveServerResponse() {
        try {
            if (this.serverResponseQueue.isEmpty()) {
                return null;
            }
            return this.serverResponseQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Returns a copy, so the caller can iterate over it or change it while send replaces listMob.
     */
    public List<Mob> getUpdateSnapshot() {
        List<Mob> list;
        synchronized (this) {
            list = new LinkedList<Mob>(this.listMob);
        }
        return list;
    }
}
