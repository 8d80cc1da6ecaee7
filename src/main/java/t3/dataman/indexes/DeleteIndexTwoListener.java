package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.FieldNode;

class DeleteIndexTwoListener extends SelectionAdapter {

    final IndexesPanel owner;

    DeleteIndexTwoListener(IndexesPanel owner) {
        this.owner = owner;
    }

    /**
     * Same as the single-row delete listener except that 1024 is passed as the second argument.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        TableItem[] items = owner.fieldTable.getSelection();
        if (items == null || items.length == 0)
            return;
        // Only items[0] is used even when several rows are selected.
        try {
            owner.indexManager.deleteIndex((FieldNode)items[0].getData(), 1024);
        } catch (RuntimeException e) {
            owner.setMessage("Failed to delete index: " + e.getMessage());
        }
        owner.refresh();
    }
} // DeleteIndexTwoListener
