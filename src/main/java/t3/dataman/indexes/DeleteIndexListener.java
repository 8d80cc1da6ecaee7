/*
 * Deletes the index for the first selected row of the panel's field table. A runtime failure is
 * reported as a panel message rather than propagated, and the panel is refreshed afterwards.
 */
package t3.dataman.indexes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.FieldNode;

class DeleteIndexListener extends SelectionAdapter {

    final IndexesPanel owner;

    DeleteIndexListener(IndexesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        TableItem[] items = owner.fieldTable.getSelection();
        // With no row selected, nothing is deleted and no refresh happens.
        if (items == null || items.length == 0)
            return;
        // Passes SWT.UP, so the previous index is selected next; the sibling passes SWT.DOWN.
        try {
            // Data that isn't a FieldNode throws ClassCastException, which the catch also turns
            // into a message.
            owner.indexManager.deleteIndex((FieldNode)items[0].getData(), SWT.UP);
        } catch (RuntimeException e) {
            owner.setMessage("Failed to delete index: " + e.getMessage());
        }
        owner.refresh();
    }
} // DeleteIndexListener
