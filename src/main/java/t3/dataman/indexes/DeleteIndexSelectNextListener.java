/*
 * Deletes the index for the first selected row of the panel's field table, reports any runtime
 * failure as a panel message, then refreshes the panel.
 */
package t3.dataman.indexes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.FieldNode;

class DeleteIndexSelectNextListener extends SelectionAdapter {

    final IndexesPanel owner;

    DeleteIndexSelectNextListener(IndexesPanel owner) {
        this.owner = owner;
    }

    /**
     * Same as the single-row delete listener except that SWT.DOWN is passed, so the next index is
     * selected.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        TableItem[] items = owner.fieldTable.getSelection();
        // An empty selection returns at once and also skips the refresh.
        if (items == null || items.length == 0)
            return;
        // Catching RuntimeException keeps a failed delete from propagating out of the listener,
        // and the refresh still runs so the table shows the manager's resulting state.
        try {
            owner.indexManager.deleteIndex((FieldNode)items[0].getData(), SWT.DOWN);
        } catch (RuntimeException e) {
            owner.setMessage("Failed to delete index: " + e.getMessage());
        }
        owner.refresh();
    }
} // DeleteIndexSelectNextListener
