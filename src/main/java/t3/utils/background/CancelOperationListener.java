/*
 * Selection handler for a menu item that hands the operation captured at construction to the
 * tree's manager for cancellation when the item is chosen.
 */
package t3.utils.background;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelOperationListener extends SelectionAdapter {

    final Operation operation;
    final OperationTree tree;

    CancelOperationListener(OperationTree tree, Operation operation) {
        this.tree = tree;
        this.operation = operation;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tree.manager.cancelOperation(operation);
    }
}
