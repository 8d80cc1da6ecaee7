/*
 * Fills a popup menu at the moment it is shown, using the selection captured when the menu was
 * built. Exactly one row gives the full menu for the builder's parent tab, and any other count
 * gives the remove-and-clear menu.
 */
package t3.utils.history.search;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuListener extends MenuAdapter {
    final List selection;
    final Menu menu;
    final ContextMenuBuilder builder;

    ContextMenuListener(ContextMenuBuilder builder, List selection, Menu menu) {
        this.builder = builder;
        this.selection = selection;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        if (selection.size() == 1) {
            builder.populateMenu(menu, builder.parentTab);
        } else {
            builder.populateMultiSelectMenu(menu);
        }
    }
}
