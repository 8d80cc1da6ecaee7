/*
 * Drop-down save tool item. A click on the arrow opens the given menu below the item; a click on
 * the button saves through the application window.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.FocusArea;

class SaveScriptDropdownListener extends SelectionAdapter {
	final ToolItem item;
	final Menu dropdownMenu;
	final IntelliShellComposite owner;

	SaveScriptDropdownListener(IntelliShellComposite owner, ToolItem item, Menu dropdownMenu) {
		this.owner = owner;
		this.item = item;
		this.dropdownMenu = dropdownMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		// the arrow part opens the menu below the item
		if (event.detail == SWT.ARROW) {
			var rect = item.getBounds();
			// Bounds are relative to the toolbar. An item at x 40, y 2 with height 24 gives (40,
			// 26), which toDisplay turns into screen coordinates.
			var pt = new Point(rect.x, rect.y + rect.height);
			pt = owner.toolBar.toDisplay(pt);
			dropdownMenu.setLocation(pt.x, pt.y);
			dropdownMenu.setVisible(true);
			return;
		}
		owner.appWindow.saveScript(owner);
	}
}
