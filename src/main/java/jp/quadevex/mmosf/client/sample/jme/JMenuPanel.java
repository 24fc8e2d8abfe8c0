/*
 * Shows a text label above a vertical column of buttons, one per ActionElement, and turns a button
 * press back into its ActionElement. setButton hides the previous buttons, reuses or creates one
 * per element through the pooling inherited from JListPanel, and tags each with the element id as
 * its action command. actionPerformed matches that command against the stored list and passes the
 * match to onButton, an empty hook for subclasses. setDistance must come before setButton, since
 * the distance is compared only there.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import jp.quadevex.mmosf.server.object.action.ActionElement;

public class JMenuPanel extends JListPanel<JButton> implements ActionListener {

    private static final long serialVersionUID = 1L;

    protected JLabel label;

    protected List<ActionElement> listAction;

    protected double distance = 0.0;

    protected boolean isReplyMessage;

    public JMenuPanel() {
	super();
    }

    public JMenuPanel(LayoutManager layout) {
	super(layout);
    }

    public JMenuPanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
    }

    public JMenuPanel(LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
    }

    /**
     * Called once, by the JListPanel constructor.
     */
    protected void init() {
	super.init();
	// Replaces any layout given to the constructor; the label is added first so it stays above
	// every button added later.
	BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
	setLayout(layout);
	label = new JLabel();

	add(label);
    }

    /**
     * Asks for the widest preferred size so the label spans the column.
     */
    private void setLabelWidth(JComponent comp) {
	Dimension dim = comp.getMaximumSize();
	dim.width = Integer.MAX_VALUE;
	comp.setPreferredSize(dim);
    }

    /**
     * @param text
     *                説明テキストです。最初にhtmlで、最後に/htmlが自動的につけられます。
     */
    public void setText(String text) {
	label
		.setText("<html><div style=\"width:100%\">" + text
			+ "</div></html>");
    }

    public void setButton(List<ActionElement> listAction) {
	clearComponent();
	this.listAction = listAction;
	Iterator<ActionElement> it = listAction.iterator();
	while (it.hasNext()) {
	    ActionElement elm = it.next();
	    JButton btn = addComponent(JButton.class);
	    // a pooled button already has this listener
	    btn.removeActionListener(this);
	    btn.addActionListener(this);

	    btn.setText(elm.name);
	    btn.setActionCommand(Integer.toString(elm.id));
	    // Example: distance 5.0 with elm.distance 3.0 disables the button; equal values keep it
	    // enabled.
	    if (distance > elm.distance) {
		btn.setEnabled(false);
	    }
	}
    }

    public void setDistance(double distance) {
	this.distance = distance;
    }

    public boolean isReplyMessage() {
	return isReplyMessage;
    }

    public void setReplyMessage(boolean isReplyMessage) {
	this.isReplyMessage = isReplyMessage;
    }

    @Override
    public void resize() {
	setLabelWidth(label);
	super.resize();
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();

	Iterator<ActionElement> it = listAction.iterator();
	while (it.hasNext()) {
	    ActionElement act = it.next();
	    // With duplicate ids the first matching element wins; an unmatched command does nothing.
	    if (cmd.equals(Integer.toString(act.id))) {
		onButton(act);
		break;
	    }
	}

    }

    protected void onButton(ActionElement act) {
    }
}
