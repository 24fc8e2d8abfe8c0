package jp.quadevex.mmosf.client.sample.jme;

import java.util.Iterator;
import java.util.LinkedList;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

/**
 * クエスト情報を保持するクラスです。
 * 
 */
public class QuestInfo {
	private String name;
	private int questId;
	private LinkedList<String> listPhaseMessage;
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

	public Iterator<String> getPhaseMssage(){
		return listPhaseMessage.iterator();
	}
	
	public boolean isValid() {
		return isValid;
	}

	/**
	 * progress 0 appends premsg. Other values replace the last message with postmsg, then append
	 * premsg. 2 leaves only postmsg. For example 0 gives [pre0], 1 gives [post1, pre1], 2 gives
	 * [post2]. A non-zero, non-2 progress on an empty list throws NoSuchElementException.
	 */
	public void setQuestPacket(Packet packet) throws PacketFormatException {
		questId = packet.getInt("questId");
		name = packet.getString("name");
		if (packet.getInt("progress") == 2) {
			listPhaseMessage.clear();
			String postMsg = packet.getString("postmsg");
			listPhaseMessage.addLast(postMsg);
		} else {
			if (packet.getInt("progress") != 0) {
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
		StringBuffer sb = new StringBuffer();
		sb.append(this.getName());
		sb.append("<br>");
		for(Iterator<String> it = this.getPhaseMssage(); it.hasNext();){
			String message = it.next();
			sb.append("・");
			sb.append(message);
			sb.append("<br>");
		}
		return sb.toString();
	}
}
