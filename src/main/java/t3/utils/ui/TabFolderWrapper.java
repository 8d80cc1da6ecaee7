package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab folder whose tabs are added with their title and content in one call.
 */
public class TabFolderWrapper extends CTabFolder {

    /** A bordered folder; with top the tabs are above their content, else below. */
    public TabFolderWrapper(Composite parent, boolean top) {
        super(parent, SWT.BORDER | (top ? SWT.TOP : SWT.BOTTOM));
        // Non-simple mode draws the tabs with curved edges instead of the flat simple style.
        setSimple(false);
    }

    /** Adds a tab showing the content, a child of this folder; the first tab is selected. */
    public CTabItem addTab(String title, Control content) {
        CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(title);
        item.setControl(content);
        // Only the first tab added finds nothing selected, so later tabs never take the selection
        // away from the current one.
        if (getSelectionIndex() < 0) {
            setSelection(item);
        }
        return item;
    }

    @Override
    protected void checkSubclass() {
        // subclassing is intended
    }
}
