/*
 * Wraps a PacketFormatter and forwards every field read and write to it, keyed by a name or by a
 * group-and-name pair. Only PacketFactory attaches the formatter, right after building the
 * subclass, so a packet is usable only once it has come from there. Getters are public, but
 * setters and setFormatter are package-private, so code outside this package can read packets but
 * can fill them only through PacketFactory.
 */
package jp.quadevex.mmosf.server.packet;

import java.nio.ByteBuffer;

public class Packet
{
	public static final String ID = "ID";

	/**
	 * Stays null until setFormatter runs, and any accessor called before then fails with
	 * NullPointerException.
	 */
	PacketFormatter formatter = null;

	void setFormatter(PacketFormatter formatter)
	{
		this.formatter = formatter;
	}

	public int getInt(String name) throws PacketFormatException
	{
		return formatter.getInt(name);
	}

	/**
	 * The two-name overloads address a field inside a named group, as PacketFactory does with
	 * pairs such as ("up0", "id") or ("item0", "slot").
	 */
	public int getInt(String name1, String name2) throws PacketFormatException
	{
		return formatter.getInt(name1, name2);
	}

	public double getDouble(String name) throws PacketFormatException
	{
		return formatter.getDouble(name);
	}

	public double getDouble(String name1, String name2)
			throws PacketFormatException
	{
		return formatter.getDouble(name1, name2);
	}

	public String getString(String name) throws PacketFormatException
	{
		return formatter.getString(name);
	}

	public String getString(String name1, String name2)
			throws PacketFormatException
	{
		return formatter.getString(name1, name2);
	}

	/**
	 * Setters are package-private, so only classes in this package, chiefly PacketFactory, can
	 * fill in fields.
	 */
	void setInt(String name, int value)
	{
		formatter.setInt(name, value);
	}

	void setDouble(String name1, String name2, double value)
	{
		formatter.setDouble(name1, name2, value);
	}

	void setDouble(String name, double value)
	{
		formatter.setDouble(name, value);
	}

	void setInt(String name1, String name2, int value)
	{
		formatter.setInt(name1, name2, value);
	}

	void setString(String name, String value)
	{
		formatter.setString(name, value);
	}

	void setString(String name1, String name2, String value)
	{
		formatter.setString(name1, name2, value);
	}

	/**
	 * Serialises whatever fields have been set so far, and formatter errors surface as
	 * PacketFormatException.
	 */
	public ByteBuffer toBytes() throws PacketFormatException
	{
		return formatter.toBytes();
	}

	public boolean getBoolean(String name) throws PacketFormatException
	{
		return formatter.getBoolean(name);
	}

	void setBoolean(String name, boolean value)
	{
		formatter.setBoolean(name, value);
	}

	/**
	 * Returns the type number stored by the formatter, which PacketFactory uses to pick the packet
	 * subclass when parsing.
	 */
	public int getType() throws PacketFormatException
	{
		return formatter.getType();
	}
}
