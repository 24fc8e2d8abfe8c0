/*
 * Sets the contract a Packet delegates to. A formatter is first prepared either empty for a type,
 * with create, or from received bytes, with parse. After that it is read and written through typed
 * accessors keyed by a name or a group-and-name pair, and it is serialised with toBytes. In this
 * package, PacketFactory only ever builds XmlPacketFormatter.
 */
package jp.quadevex.mmosf.server.packet;

import java.nio.ByteBuffer;

interface PacketFormatter {
	/**
	 * PacketFactory calls exactly one of create or parse on a new formatter before it calls any
	 * other method.
	 */
	void create(int type) throws PacketFormatException;

	void parse(ByteBuffer buff) throws PacketFormatException;

	int getInt(String name) throws PacketFormatException;

	int getInt(String name1, String name2) throws PacketFormatException;

	String getString(String name) throws PacketFormatException;

	String getString(String name1, String name2) throws PacketFormatException;

	double getDouble(String name) throws PacketFormatException;

	double getDouble(String name1, String name2) throws PacketFormatException;

	boolean getBoolean(String name) throws PacketFormatException;

	void setInt(String name, int vale);

	void setInt(String name1, String name2, int value);

	void setString(String name, String str);

	void setString(String name1, String name2, String str);

	void setDouble(String name, double value);

	void setDouble(String name1, String name2, double value);

	void setBoolean(String name, boolean value);

	ByteBuffer toBytes() throws PacketFormatException;

	int getType() throws PacketFormatException;
}
