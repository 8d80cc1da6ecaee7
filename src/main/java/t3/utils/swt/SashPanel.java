package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/** A sash form; it keeps its own layout, so a layout set on it is ignored. */
public class SashPanel extends SashForm {
    public SashPanel(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Every call is ignored, so the sash form's layout cannot be replaced from outside.
     */
    @Override
    public void setLayout(Layout layout) {
        // the sash form lays out its children itself
    }
}
