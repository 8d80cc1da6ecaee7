/*
 * Selection handler that copies the first-column text of the first row in the selection captured
 * when the context menu was built; populateMenu creates it only for a non-empty selection.
 */
package t3.utils.background;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.ClipboardUtils;

class CopyTextListener extends SelectionAdapter {

    final TreeItem[] items;
    final OperationTree tree;

    CopyTextListener(OperationTree tree, TreeItem[] items) {
        this.tree = tree;
        this.items = items;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ClipboardUtils.copyToClipboard(items[0].getText());
    }
}
