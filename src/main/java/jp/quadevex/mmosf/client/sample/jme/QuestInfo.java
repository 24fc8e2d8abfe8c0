/*
 * Holds one quest's id, name and list of phase messages, built up from quest packets by
 * setQuestPacket. toString renders them as a line-broken list for display. Two instances are equal
 * when their quest ids match, whatever their messages.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.util.Iterator;
import java.util.LinkedList;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.QuestPacket;

/**
 * クエスト情報を保持するクラスです。
 * 
 */
public class QuestInfo {
	private String name;
	private int questId;
	private LinkedList<String> listPhaseMessage;
	/**
	 * Stays false until the first packet is applied.
	 */
	private boolean isValid = false;
	
	public QuestInfo() {
		listPhaseMessage = new LinkedList<String>();
	}

	public String getName() {
		return name;
	}

	public int getQuestId() {
		return questId;
	}

	public Iterator<String> getPhaseMessage(){
		return listPhaseMessage.iterator();
	}
	
	public boolean isValid() {
		return isValid;
	}

	/**
	 * START appends premsg. Other values replace the last message with postmsg, then append
	 * premsg. COMPLETE leaves only postmsg. For example START gives [pre0], UPDATE gives [post1,
	 * pre1], COMPLETE gives [post2]. Any other progress on an empty list throws
	 * NoSuchElementException.
	 */
	public void setQuestPacket(Packet packet) throws PacketFormatException {
		questId = packet.getInt("questId");
		name = packet.getString("name");
		if (packet.getInt("progress") == QuestPacket.COMPLETE) {
			listPhaseMessage.clear();
			String postMsg = packet.getString("postmsg");
			listPhaseMessage.addLast(postMsg);
		} else {
			if (packet.getInt("progress") != QuestPacket.START) {
				listPhaseMessage.removeLast();
				String postMsg = packet.getString("postmsg");
				listPhaseMessage.addLast(postMsg);
			}

			String preMsg = packet.getString("premsg");
			listPhaseMessage.addLast(preMsg);
		}
		isValid = true;
	}

	@Override
	public boolean equals(Object obj) {
		// Only questId counts, and hashCode returns it, so two QuestInfo objects with the same id
		// count as one entry in a hash set.
		if (obj instanceof QuestInfo) {
			QuestInfo info = (QuestInfo)obj;
			if (this.questId == info.questId) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return questId;
	}
	
	@Override
	public String toString() {
		// Output is the name, then one "・" line per message, each ended by "<br>"; a name that was
		// never set is appended as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(this.getName());
		sb.append("<br>");
		for(Iterator<String> it = this.getPhaseMessage(); it.hasNext();){
			String message = it.next();
			sb.append("・");
			sb.append(message);
			sb.append("<br>");
		}
		return sb.toString();
	}
}
