/*
 * Maps packet type numbers to Packet subclasses. The constructor fills a map with one entry per
 * type constant, storing each class by name, and createObject instantiates a class by reflection
 * from that map. PacketFactory uses the number for both outgoing packets and those parsed from
 * bytes, so the constants must match on both ends.
 */
package jp.quadevex.mmosf.server.packet;

import java.util.HashMap;

public class Type {
	public static final int LOGIN = 0;

	public static final int LOGOUT = 1;

	public static final int MESSAGE = 2;

	public static final int NOOP = 3;
	
	public static final int HELLO = 4;

	public static final int CONNECT = 5;

	public static final int UPDATE = 6;
	
	public static final int MOVE = 7;
	
	public static final int MENU = 8;
	
	public static final int STATUS = 9;

	public static final int ACTION = 10;

	public static final int QUEST = 11;
	
	public static final int LOG = 12;

	/**
	 * Filled only in the constructor and only read afterwards.
	 */
	protected HashMap<Integer, String> packetType = null;

	private void set(int id, String className) {
		packetType.put(id, className);
	}

	public Type() {
		packetType = new HashMap<Integer, String>();
		set(LOGIN, LoginPacket.class.getName());
		set(LOGOUT, LogoutPacket.class.getName());
		set(MESSAGE, MessagePacket.class.getName());
		set(NOOP, NoopPacket.class.getName());
		set(HELLO, HelloPacket.class.getName());
		set(CONNECT, ConnectPacket.class.getName());
		set(UPDATE, UpdatePacket.class.getName());
		set(MOVE, MovePacket.class.getName());
		set(MENU, MenuPacket.class.getName());
		set(STATUS, StatusPacket.class.getName());
		set(ACTION, ActionPacket.class.getName());
		set(QUEST, QuestPacket.class.getName());
		set(LOG, LogPacket.class.getName());
	}

	/**
	 * Uses the class's no-argument constructor through Class.newInstance. Package-private
	 * constructors such as QuestPacket's work because Type is in the same package. An unmapped id
	 * gives a null name, so Class.forName throws.
	 */
	public Packet createObject(int id) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		String className = getPacketClassName(id);
		return (Packet) Class.forName(className).newInstance();
	}

	/**
	 * Returns null for any id that has no mapping.
	 */
	public String getPacketClassName(int id) {
		return packetType.get(id);
	}
}
