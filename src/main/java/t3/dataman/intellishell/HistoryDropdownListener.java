/*
 * Handles the script history toolbar item. A click on its arrow drops a menu just below the item,
 * and a click on the item itself opens the owner's script history.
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

class HistoryDropdownListener extends SelectionAdapter {

    final ToolItem toolItem;
    final ToolBar toolBar;
    final Menu dropMenu;
    final IntelliShellComposite owner;

    HistoryDropdownListener(IntelliShellComposite owner, ToolItem toolItem, ToolBar toolBar, Menu dropMenu) {
        this.owner = owner;
        this.toolItem = toolItem;
        this.toolBar = toolBar;
        this.dropMenu = dropMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT sets detail to ARROW when the arrow part of a drop-down tool item is clicked.
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = toolItem.getBounds();
            // This is the item's bottom-left corner in toolbar coordinates, converted next because
            // Menu.setLocation takes display coordinates. For example, bounds (40, 2, 24, 22) give
            // (40, 24) before conversion.
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            point = toolBar.toDisplay(point);
            dropMenu.setLocation(point.x, point.y);
            dropMenu.setVisible(true);
        } else {
            owner.showScriptHistory();
        }
    }
} // HistoryDropdownListener
