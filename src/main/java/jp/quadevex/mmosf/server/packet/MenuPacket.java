/*
 * Holds the field keys for action menus. Requests carry TYPE plus either MOB_ID or SLOT_NUMBER.
 * Responses carry TARGET, an optional TEXT and numbered action groups "x0", "x1" and so on, each
 * with a name, an id and a distance. ACTION_ID and MOB_ID share the key "id", but ACTION_ID is
 * only used inside the numbered groups.
 */
package jp.quadevex.mmosf.server.packet;

/**
 * アクションメニュー表示パケット。<br>
 * アクションメニューは2種類あり<br>
 * ・インベントリメニュー<br>
 * ・モブメニュー<br>
 * 
 */
public class MenuPacket extends Packet
{
	public static final String TARGET = "target";

	public static final String TEXT = "text";

	public static final String TYPE = "type";

	public static final int TYPE_MOB = 0;

	public static final int TYPE_ITEM = 1;

	/**
	 * The distance is stored as a float's decimal string, for example 2.5f becomes "2.5", and is
	 * parsed back with Float.valueOf.
	 */
	public static final String DISTANCE = "distance";

	/** アクションID */
	public static final String ACTION_ID = "id";

	/** アクション名 */
	public static final String ACTION_NAME = "name";

	/** ターゲットのID */
	public static final String MOB_ID = "id";

	/** 選択アイテムスロット */
	public static final String SLOT_NUMBER = "slot";

	public MenuPacket()
	{
	}

}
