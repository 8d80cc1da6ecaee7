/*
 * Handles the Delete key on the operation tree with the same choice the context menu makes: the
 * first selected row, or a detail row's owning operation, is cancelled through the manager while
 * RUNNING or PENDING, or removed when in any other status and removable. Other keys, an empty
 * selection and rows holding other data are ignored.
 */
package t3.utils.background;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.TreeItem;

class OperationTreeKeyListener extends KeyAdapter {
    final OperationManager manager;

    final OperationTree tree;

    OperationTreeKeyListener(OperationTree tree, OperationManager manager) {
        this.tree = tree;
        this.manager = manager;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.DEL) { // delete
            TreeItem[] selection = tree.tree.getSelection();
            if (selection == null || selection.length == 0)
                return;

            Operation op = null;
            Object data = selection[0].getData();
            if (data instanceof Operation)
                op = (Operation) data;
            else if (data instanceof OperationDetail)
                op = ((OperationDetail) data).owner;
            else
                return; // should never happen, but....

            if (op.getStatus() == OperationStatus.RUNNING || op.getStatus() == OperationStatus.PENDING) {
                manager.cancelOperation(op);
            } else if (op.isRemovable())
                manager.removeOperation(op);
        }
    }
}
