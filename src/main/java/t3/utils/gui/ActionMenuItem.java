package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item that shows its accelerator's key name after its text.
 */
public class ActionMenuItem extends MenuItem {

    private String label = "";

    /** Creates the item in the menu with the given SWT style. */
    public ActionMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // allowed: only adds text handling
    }

    @Override
    public void setText(String text) {
        label = text;
        refresh();
    }

    @Override
    public void setAccelerator(int accelerator) {
        super.setAccelerator(accelerator);
        refresh();
    }

    /** Shows the text with the accelerator's key name after a tab. */
    public void refresh() {
        int accelerator = getAccelerator();
        super.setText(accelerator == 0 ? label : label + "\t" + LegacyActionTools.convertAccelerator(accelerator));
    }

    /** Makes this item the menu's default item, shown emphasized as the head of its group. */
    public void setGroupHeader() {
        getParent().setDefaultItem(this);
    }
}
