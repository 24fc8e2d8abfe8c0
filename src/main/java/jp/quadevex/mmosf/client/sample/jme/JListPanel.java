package jp.quadevex.mmosf.client.sample.jme;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that pools its children. Cleared components are hidden and disabled rather than removed,
 * and addComponent hands them out again.
 */
public class JListPanel<C extends JComponent> extends JPanel {
    private static final long serialVersionUID = 1L;

    protected List<C> listComponent;
    protected Class<C> genericClass;

    public JListPanel() {
	super();
	init();
    }

    public JListPanel(LayoutManager layout) {
	super(layout);
	init();
    }

    public JListPanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
	init();
    }

    public JListPanel(LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
	init();
    }

    protected void init() {
	listComponent = new LinkedList<C>();
    }

    /**
     * Returns the first pooled component that is hidden, re-enabled and shown; a shown component
     * that is only disabled is in use. It keeps whatever listeners and text it already had.
     * Otherwise a new one is made through the no-argument constructor, and null is returned if
     * that fails.
     */
    public C addComponent(Class<C> comp) {
	// reuse a hidden component if there is one
	Iterator<C> it = listComponent.iterator();
	while (it.hasNext()) {
	    C cache = it.next();
	    if (cache.isVisible() == false) {
		cache.setEnabled(true);
		cache.setVisible(true);
		return cache;
	    }
	}
	C newComp = null;
	try {
	    newComp = comp.newInstance();
	    newComp.setFocusable(false);
	} catch (InstantiationException e) {
	    return null;
	} catch (IllegalAccessException e) {
	    return null;
	}

	listComponent.add(newComp);
	add(newComp);
	newComp.setEnabled(true);
	newComp.setVisible(true);
	return newComp;

    }

    public void removeComponent(C comp) {
	listComponent.remove(comp);
	remove(comp);
    }

    /**
     * Lets the component stretch sideways: the maximum width becomes Short.MAX_VALUE and the
     * height is kept.
     */
    public static void setComponentWidth(JComponent comp) {
	Dimension dim = comp.getMaximumSize();
	dim.width = Integer.MAX_VALUE;
	comp.setMaximumSize(new Dimension(Short.MAX_VALUE, dim.height));
    }

    public void resize() {
	Iterator<C> it = listComponent.iterator();
	while (it.hasNext()) {
	    C comp = it.next();
	    if (comp.isEnabled() && comp.isVisible()) {
		setComponentWidth(comp);
	    }
	}

    }

    /**
     * Hides and disables every pooled component, keeping each one in the list and the panel for
     * reuse.
     */
    public void clearComponent() {
	Iterator<C> it = listComponent.iterator();
	while (it.hasNext()) {
	    C comp = it.next();
	    comp.isFocusOwner();

	    comp.setEnabled(false);
	    comp.setVisible(false);
	}
    }
}
