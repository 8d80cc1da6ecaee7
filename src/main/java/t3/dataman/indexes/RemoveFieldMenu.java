/*
 * Rebuilds its menu each time it is shown, with a single Remove Field item bound to the Delete
 * key. The item is enabled only while the panel's field table has a selected row, and choosing it
 * runs RemoveFieldListener.
 */
package t3.dataman.indexes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.ActionMenuItem;

class RemoveFieldMenu extends MenuAdapter {

    final Menu menu;
    final IndexesPanel owner;

    RemoveFieldMenu(IndexesPanel owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent me) {
        // Old items are disposed first so that repeated showings don't pile up duplicate entries.
        MenuItem[] m = menu.getItems();
        for (MenuItem mi : m) {
            mi.dispose();
        }
        ActionMenuItem removeItem = new ActionMenuItem(menu, SWT.NONE);
        removeItem.setText("Remove Field");
        removeItem.setAccelerator(SWT.DEL);
        TableItem[] selected = owner.fieldTable.getSelection();
        removeItem.setEnabled((selected != null && selected.length > 0));
        removeItem.addSelectionListener(new RemoveFieldListener(this));
    }
} // RemoveFieldMenu
