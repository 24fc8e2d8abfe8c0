/*
 * Shows quests in two tabs, in progress and completed, each a vertically stacked JQuestListPanel2.
 * New and updated quest packets go to the in-progress list; completing a quest removes it there by
 * questId and adds the same packet to the completed list.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

public class JQuestJournalPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    protected JQuestListPanel2 doingPanel;
    protected JQuestListPanel2 completedPanel;

    public JQuestJournalPanel() {
	super();
	init();
    }

    public JQuestJournalPanel(LayoutManager layout) {
	super(layout);
	init();
    }

    public JQuestJournalPanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
	init();
    }

    public JQuestJournalPanel(LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
	init();

    }

    /**
     * Called once by each constructor; every call adds another tab pane.
     */
    public void init() {

	JTabbedPane tab = new JTabbedPane();

	doingPanel = new JQuestListPanel2();
	doingPanel.setLayout(new BoxLayout(doingPanel, BoxLayout.Y_AXIS));
	completedPanel = new JQuestListPanel2();
	completedPanel.setLayout(new BoxLayout(completedPanel,
		BoxLayout.Y_AXIS));
	tab
		.add("進行中",
			doingPanel);
	tab.add("完了",
		completedPanel);
	tab.setFocusable(false);

	tab.setPreferredSize(new Dimension(200, 350));
	add(tab, BorderLayout.CENTER);

    }

    public void addNewQuest(Packet packet) throws PacketFormatException {
	doingPanel.addNewQuest(packet);
    }

    public void updateQuest(Packet packet) throws PacketFormatException {
	doingPanel.updateQuest(packet);
    }

    /**
     * If reading questId fails, the exception is thrown before the completed tab changes.
     */
    public void completeQuest(Packet packet) throws PacketFormatException {
	doingPanel.removeQuest(packet);
	completedPanel.addNewQuest(packet);
    }

    public void resize() {

    }

}
