/*
 * Replaces network I/O with two in-memory packet lists: tests queue incoming packets through
 * getReceivePacket, receive drains them oldest first, and everything the server sends is collected
 * for inspection through getSendPacket.
 */
package jp.quadevex.mmosf.server.test;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.SocketManager;
import jp.quadevex.mmosf.server.UserConnection;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

// パケットをためるのみのモック
public class TestConnection extends UserConnection {
    private List<Packet> receivePacket = null;
    private List<Packet> sendPacket = null;

    /**
     * connectId is not used. The tests pass a null socket, which gets no SocketManager.
     */
    public TestConnection(String connectId, Socket socket) {
        super(socket == null ? null : new SocketManager(socket));
        this.receivePacket = new LinkedList<Packet>();
        this.sendPacket = new LinkedList<Packet>();
    }

    // 受信の有無チェック
    @Override
    public boolean isReceive() {
        return !receivePacket.isEmpty();
    }

    // 受信したものを取り出す
    @Override
    public Packet receive() {
        if( !isReceive() ) {
            return null;
        }

        // The oldest packet is taken and removed; an empty queue yields null instead of waiting.
        Packet pac = receivePacket.get(0);
        receivePacket.remove(0);
        return(pac);
    }

    // 送信したものを溜める
    @Override
    public void send(Packet packet) throws IOException, PacketFormatException {
        // Nothing is written to a socket, so the declared exceptions are never raised here.
        sendPacket.add(packet);
    }

    public List<Packet> getReceivePacket() {
        // Returns the live list, not a copy, so packets added to it are the ones receive() hands
        // out.
        return receivePacket;
    }

    public List<Packet> getSendPacket() {
        return sendPacket;
    }
}
