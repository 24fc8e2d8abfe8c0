package jp.quadevex.mmosf.server.packet;

/**
 * アップデート情報パケット。<br>
 * 消えたモブ、見えたモブの情報を届ける。<br>
 * 
 * 以下のようなXMLフォーマットとなる。<br>
 * <UPDATE ..>
 *   <upN /><? マップに登録されたモブ、既にあるものは上書き？ resourceで読み込まれるか>
 *   <dlN /><? 削除されたモブ ID WORLD IDで指定されるか>
 * </UPDATE>
 * 
 */
@SuppressWarnings("all")
public class UpdatePacket extends Packet {
	/**
	 * Matches the literal "id" and "type" keys written inside each mob group.
	 */
	public static final String MOB_ID = "id";

	public static final String MOB_TYPE = "type";

	/**
	 * Updated mobs go in groups "up0", "up1", and so on. Deleted ones go in "dl0", "dl1", and so
	 * on.
	 */
	public static final String PREFIX_UPDATE = "up";

	public static final String PREFIX_DELETE = "dl";
}
