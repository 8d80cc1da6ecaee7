/*
 * Handles the bookmark drop-down tool item. A click on its arrow pops up the bookmark menu under
 * the item. A click on the item itself asks the shell view for a script entry and bookmarks it.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** The bookmark tool item: its arrow opens the bookmark menu, the item bookmarks the script. */
class BookmarkDropdownListener extends SelectionAdapter {
    final IntelliShellComposite owner;
    final ToolBar toolBar;
    final Menu menu;

    BookmarkDropdownListener(IntelliShellComposite owner, ToolBar toolBar, Menu menu) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = ((ToolItem) event.widget).getBounds();
            // The item's bounds are relative to the toolbar, so its bottom-left corner is
            // converted to screen coordinates for the menu.
            Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            ScriptEntry entry = owner.createScriptItem();
            // With no entry there is nothing to bookmark.
            if (entry != null) {
                owner.bookmarkScript(entry);
            }
        }
    }
}
