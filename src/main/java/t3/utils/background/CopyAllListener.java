/*
 * Selection handler that, when its menu item is chosen, has the tree copy the text of every row to
 * the clipboard through copyAll.
 */
package t3.utils.background;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyAllListener extends SelectionAdapter {

    final OperationTree tree;

    CopyAllListener(OperationTree tree) {
        this.tree = tree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tree.copyAll();
    }
}
