/*
 * On double-click, if the first selected row is a detail line, builds its owning operation's
 * status-log action and passes it to that operation's asyncExecOnUiThread; double-clicking an
 * operation row does nothing.
 */
package t3.utils.background;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.TreeItem;

class OperationTreeMouseListener extends MouseAdapter {

    final OperationTree tree;

    OperationTreeMouseListener(OperationTree tree) {
        this.tree = tree;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        TreeItem[] selection = tree.tree.getSelection();
        if (selection == null || selection.length == 0)
            return;

        Object data = selection[0].getData();
        if (data instanceof OperationDetail) {
            Operation op = ((OperationDetail) data).owner;
            op.asyncExecOnUiThread(op.createShowStatusLogAction());
        }
    }
}
