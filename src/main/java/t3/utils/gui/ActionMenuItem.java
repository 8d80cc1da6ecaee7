package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconType;
import t3.utils.gui.icons.Icons;

/**
 * A menu item that shows its accelerator's key name after its text.
 */
public class ActionMenuItem extends MenuItem {

    /**
     * The text without the accelerator part; refresh appends the key name to it.
     */
    private String label = "";
    /**
     * An accelerator that is shown but may not be bound, so the item need not react to its keys.
     */
    private int shownAccelerator;

    /** Creates the item in the menu with the given SWT style. */
    public ActionMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /**
     * SWT refuses subclasses of its widgets unless this check is overridden.
     */
    @Override
    protected void checkSubclass() {
        // allowed: only adds text handling
    }

    @Override
    public void setText(String text) {
        // The plain text is kept apart so the accelerator suffix can be rebuilt whenever either
        // part changes.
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
        // A bound accelerator takes precedence over one that is only shown.
        int accelerator = getAccelerator() != 0 ? getAccelerator() : shownAccelerator;
        // For example, "Copy" with Ctrl+C becomes "Copy", a tab, then the key name; the tab puts
        // the key name in the menu's accelerator column.
        super.setText(accelerator == 0 ? label : label + "\t" + LegacyActionTools.convertAccelerator(accelerator));
    }

    /** Makes this item the menu's default item, shown emphasized as the head of its group. */
    public void setGroupHeader() {
        getParent().setDefaultItem(this);
    }

    /** Gives the item a blank image so its text lines up with items that have icons. */
    public void prepare() {
        setImage(Icons.get(IconType.Blank));
    }

    /**
     * Shows the accelerator after the text; with bind the item also reacts to it, otherwise the
     * keys are handled elsewhere.
     */
    public void setAccelerator(int accelerator, boolean bind) {
        shownAccelerator = accelerator;
        if (bind) {
            super.setAccelerator(accelerator);
        }
        refresh();
    }

    /** A push item with the text at the end of the menu, running the listener when chosen. */
    public static ActionMenuItem create(String text, Menu menu, Listener onSelect) {
        ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, onSelect);
        return item;
    }
}
