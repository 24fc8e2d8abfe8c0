/*
 * Lists quests as one pooled JQuestPanel per quest, stacked vertically, and keeps their QuestInfo
 * objects in its own list in display order. Adding fills a new QuestInfo from the packet and hands
 * it to a reused or new panel; removing drops matching entries and redraws, reassigning panels
 * from the list.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

public class JQuestListPanel extends JListPanel<JQuestPanel> {

    private static final long serialVersionUID = 1L;

    protected List<QuestInfo> listQuestInfo;
    protected JSplitPane pane;
    protected JList list;
    protected DefaultListModel listModel;
    protected JLabel label;

    public JQuestListPanel() {
	super();
    }

    public JQuestListPanel(LayoutManager layout) {
	super(layout);
    }

    public JQuestListPanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
    }

    public JQuestListPanel(LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
    }

    @Override
    protected void init() {
	super.init();
	// Replaces any layout passed to the constructor.
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	listQuestInfo = new LinkedList<QuestInfo>();
    }

    /**
     * 新規に受注されたクエスト情報を受け取り、必要があれば新規にクエスト表示用パネルを作成、 リストに新規に追加する。
     */
    public void addNewQuest(Packet packet) throws PacketFormatException {
	JQuestPanel panel = addComponent(JQuestPanel.class);
	QuestInfo info = new QuestInfo();
	// The entry joins the list before the packet fills it, so a PacketFormatException from
	// setQuestPacket leaves an unfilled entry in the list.
	listQuestInfo.add(info);
	info.setQuestPacket(packet);
	panel.setQuestInfo(info);

    }

    /**
     * クエスト情報を受け取り、 クエストIDが一致するパネルのクエスト情報を更新する。 クエストIDが一致するパネルがない場合は、何もしない。
     */
    public void updateQuest(Packet packet) throws PacketFormatException {
	int questId = packet.getInt("questId");
	Iterator<JQuestPanel> it = listComponent.iterator();
	while (it.hasNext()) {
	    JQuestPanel questPanel = it.next();
	    QuestInfo questInfo = questPanel.getQuestInfo();
	    // Searches the panels rather than listQuestInfo; only the first match changes, and its
	    // label text is rebuilt on the panel's next redraw.
	    if (questInfo.getQuestId() == questId) {
		questInfo.setQuestPacket(packet);
		break;
	    }
	}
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

	    // Every entry with this id is removed, not only the first.
	    it.remove();
	}
	redrawList();
    }

    protected void redrawList() {
	// Example: entries q1, q2, q3 with q2 removed; all panels are hidden, the first two pooled
	// panels come back showing q1 and q3, and the third stays hidden.
	clearComponent();
	Iterator<QuestInfo> it = listQuestInfo.iterator();
	while (it.hasNext()) {
	    QuestInfo info = it.next();
	    JQuestPanel panel = addComponent(JQuestPanel.class);
	    panel.setQuestInfo(info);
	}
    }
}
