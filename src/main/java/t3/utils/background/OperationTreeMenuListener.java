/*
 * Rebuilds the tree's popup menu each time it is about to appear, by calling populateMenu with the
 * menu given at construction.
 */
package t3.utils.background;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class OperationTreeMenuListener extends MenuAdapter {
    final OperationTree tree;
    final Menu menu;

    OperationTreeMenuListener(OperationTree tree, Menu menu) {
        this.tree = tree;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        tree.populateMenu(menu);
    }
}
