/*
 * Renders one quest as an HTML label: the quest name, then each phase message on its own line
 * after a bullet. setQuestInfo swaps in a QuestInfo and redraws; the panel listens to its own
 * resize events to keep its maximum size unbounded.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class JQuestPanel extends JLabel implements ComponentListener {

    private static final long serialVersionUID = 1L;

    protected JLabel labelName;
    protected JLabel labelPhase;

    protected QuestInfo questInfo;

    public JQuestPanel() {
	super();
	init();
    }

    protected void init() {
	labelName = new JLabel();
	labelName.setBorder(new LineBorder(Color.green, 4, true));
	labelPhase = new JLabel();
	labelPhase.setBorder(new LineBorder(Color.green, 4, true));
	BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
	setLayout(layout);
	this.addComponentListener(this);
	// An empty QuestInfo gives getQuestInfo and redraw an object before setQuestInfo is first
	// called.
	questInfo = new QuestInfo();
    }

    public void redraw() {
	// An invalid QuestInfo keeps the text already shown, so a reused panel can still display its
	// previous quest.
	if (!questInfo.isValid()) {
	    return;
	}
	StringBuffer sb = new StringBuffer();
	sb.append("<html><div style=\"width:100%\">");
	sb.append(questInfo.getName());
	sb.append("<br>");
	Iterator<String> it = questInfo.getPhaseMessage();
	while (it.hasNext()) {
	    String message = it.next();
	    sb.append("・");
	    sb.append(message);
	    sb.append("<br>");
	}
	sb.append("</div></html>");
	this.setText(sb.toString());
    }

    public void setQuestInfo(QuestInfo questInfo) {
	this.questInfo = questInfo;
	redraw();
    }

    public QuestInfo getQuestInfo() {
	return questInfo;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
	// Lets an enclosing BoxLayout stretch this label in both directions after each resize.
	setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
	revalidate();
	repaint();
    }

    public void componentShown(ComponentEvent e) {
    }
}
