/*
 * Keeps a list of QuestInfo entries and shows them all as one HTML label, rebuilt from every
 * entry's toString after each add, update or remove. Entries are matched by the questId read from
 * the packet.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

public class JQuestListPanel2 extends JPanel {

    private static final long serialVersionUID = 1L;

    protected List<QuestInfo> listQuestInfo;
    protected JLabel label;

    public JQuestListPanel2() {
	super();
	init();
    }

    protected void init() {
	listQuestInfo = new LinkedList<QuestInfo>();
	label = new JLabel();
	add(label);
    }

    /**
     * 新規に受注されたクエスト情報を受け取り、リストに追加して表示を更新する。
     */
    public void addNewQuest(Packet packet) throws PacketFormatException {

	// Ids are not checked, so adding the same quest twice lists it twice. The entry is listed only
	// once the packet has filled it.
	QuestInfo info = new QuestInfo();
	info.setQuestPacket(packet);
	listQuestInfo.add(info);
	redrawList();

    }

    /**
     * クエスト情報を受け取り、 クエストIDが一致するクエスト情報を更新して表示させる。
     */
    public void updateQuest(Packet packet) throws PacketFormatException {
	// Reading questId can throw before anything changes.
	int questId = packet.getInt("questId");
	Iterator<QuestInfo> it = listQuestInfo.iterator();
	while (it.hasNext()) {
	    QuestInfo info = it.next();
	    if (info.getQuestId() != questId)
		continue;
	    // Every entry with the id is refilled, and the label is redrawn even when none matched.
	    info.setQuestPacket(packet);
	}
	redrawList();

    }

    /**
     * クエストIDの一致するクエスト情報をリストから取り除き、表示を更新する。
     */
    public void removeQuest(Packet packet) throws PacketFormatException {
	int questId = packet.getInt("questId");
	Iterator<QuestInfo> it = listQuestInfo.iterator();
	while (it.hasNext()) {
	    QuestInfo info = it.next();
	    if (info.getQuestId() != questId)
		continue;
	    it.remove();
	}
	redrawList();
    }

    protected void redrawList() {

	Iterator<QuestInfo> it = listQuestInfo.iterator();

	StringBuffer sb = new StringBuffer();
	sb.append("<html><div style=\"width:100%\">");
	while (it.hasNext()) {
	    QuestInfo info = it.next();
	    sb.append(info.toString());
	}
	// An empty list yields an empty div, which clears the label.
	sb.append("</div></html>");
	label.setText(sb.toString());
    }
}
