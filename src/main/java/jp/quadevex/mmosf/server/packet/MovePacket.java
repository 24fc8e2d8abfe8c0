/*
 * Holds the keys and typed accessors for movement data. The client sends a direction as doubles
 * under x/y/z through setVector, or under drc_* through setDirection. The server reports the
 * current position as integers under pos_* or, through PacketFactory, a whole movement string
 * under MOVING. Each getter rebuilds its object from three reads, so any missing key makes it
 * throw PacketFormatException instead of returning a partial value.
 */
package jp.quadevex.mmosf.server.packet;

import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;

/**
 * 移動パケット。<br>
 * 
 * クライアントサーバー間で使用する場合は、方向ベクトルをクライアントから送る。<br>
 * 
 * サーバークライアント間で使用される場合は次のステップ位置と、最終的な目的地が必要になる。<br>
 * <br>
 * 
 */
public class MovePacket extends Packet {
	/**
	 * x, y and z are written by setVector and read by getVector, which
	 * PacketFactory.createMovePacket uses for the client-to-server direction.
	 */
	public static final String X = "x";

	public static final String Y = "y";

	public static final String Z = "z";

	/**
	 * The pos_* keys hold integers because setPosition writes them with setInt, so a Position
	 * round-trips without any fractional part.
	 */
	public static final String POS_X = "pos_x";

	public static final String POS_Y = "pos_y";

	public static final String POS_Z = "pos_z";

	public static final String NEXT_X = "next_x";

	public static final String NEXT_Y = "next_y";

	public static final String NEXT_Z = "next_z";

	/**
	 * The drc_* keys hold the same kind of vector as x/y/z, but under separate names, so both can
	 * sit in one packet without overwriting each other.
	 */
	public static final String DIRECTION_X = "drc_x";

	public static final String DIRECTION_Y = "drc_y";

	public static final String DIRECTION_Z = "drc_z";

	public static final String SPEED = "speed";

	public static final String MOTION = "motion";

	/**
	 * PacketFactory.createMoveResponsePacket fills MOVING with Moving.toString2 as a single
	 * string, instead of using the separate coordinate keys.
	 */
	public static final String MOVING = "moving";
	
	public MovePacket() {
	}

	/**
	 * 方向ベクトルを設定する。
	 * 
	 * @param drc
	 *            方向ベクトル
	 */
	public void setVector(Vector drc) {
		// Each component is written as a double, so getVector returns the same values in the same
		// x, y, z order.
		setDouble(X, drc.getdX());
		setDouble(Y, drc.getdY());
		setDouble(Z, drc.getdZ());
	}

	/**
	 * 方向ベクトルを返す。
	 * 
	 * @return 方向ベクトル
	 * @throws PacketFormatException
	 */
	public Vector getVector() throws PacketFormatException {
		return new Vector(getDouble(X), getDouble(Y), getDouble(Z));
	}

	/**
	 * クライアントからサーバーに通知する方向ベクトルを設定する。
	 * 
	 * @param drc
	 *            方向ベクトル
	 */
	public void setDirection(Vector drc) {
		setDouble(DIRECTION_X, drc.getdX());
		setDouble(DIRECTION_Y, drc.getdY());
		setDouble(DIRECTION_Z, drc.getdZ());
	}

	/**
	 * 方向ベクトルを返す。
	 * 
	 * @return 方向ベクトル
	 * @throws PacketFormatException
	 */
	public Vector getDirection() throws PacketFormatException {
		return new Vector(getDouble(DIRECTION_X), getDouble(DIRECTION_Y),
				getDouble(DIRECTION_Z));
	}

	/**
	 * クライアントに通知する現在の位置を設定する。
	 * 
	 * @param pos
	 *            現在位置
	 */
	public void setPosition(Position pos) {
		// Components are taken from the Position's int getters and stored as ints under pos_x,
		// pos_y and pos_z.
		setInt(POS_X, pos.getX());
		setInt(POS_Y, pos.getY());
		setInt(POS_Z, pos.getZ());
	}

	/**
	 * 現在の位置を返す。
	 * 
	 * @return 現在位置
	 * @throws PacketFormatException
	 */
	public Position getPosition() throws PacketFormatException {
		// The reads happen one by one, so the first missing coordinate throws before a Position is
		// built.
		int x = getInt(POS_X);
		int y = getInt(POS_Y);
		int z = getInt(POS_Z);
		return new Position(x, y, z);
	}
}
