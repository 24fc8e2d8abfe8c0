/*
 * Holds the keys and progress codes for quest notifications built by
 * PacketFactory.createQuestPacket.
 */
package jp.quadevex.mmosf.server.packet;

/**
 * クエストパケット。
 */
public class QuestPacket extends Packet {
	public static final String POSTMSG = "postmsg";
	public static final String PREMSG = "premsg";
	public static final String PROGRESS = "progress";
	public static final String NAME = "name";
	public static final String QUEST_ID = "questId";

	QuestPacket() {
	}

	/**
	 * createQuestPacket writes START, UPDATE or COMPLETE under PROGRESS, and FAILED is not
	 * produced there.
	 */
	public static final int START = 0;
	public static final int UPDATE = 1;
	public static final int COMPLETE = 2;
	public static final int FAILED = 3;
}
