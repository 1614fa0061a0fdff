package tellevia.client.darumaviewer.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Empty placeholder view.
 * <p>
 */

public class DummyView extends ViewPart {
    /* public view Id */
    public final static String ID = DummyView.class.getName();

    /**
     * Sets an empty part name; no controls are created.
     */

    public void createPartControl(Composite parent) {
        // The part name is set to the empty string and no controls are created; setFocus likewise
        // does nothing.
        setPartName(""); //$NON-NLS-1$
    }

    /**
     * Nothing to do on focus.
     */
    public void setFocus() {
    }
} /* class DummyView */
