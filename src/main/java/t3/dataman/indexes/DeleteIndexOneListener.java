package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.FieldNode;

class DeleteIndexOneListener extends SelectionAdapter {

    final IndexesPanel owner;

    DeleteIndexOneListener(IndexesPanel owner) {
        this.owner = owner;
    }

    /**
     * Acts only on the first selected row; with no selection it does nothing and does not refresh.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        TableItem[] items = owner.fieldTable.getSelection();
        if (items == null || items.length == 0)
            return;
        // Passes 128 as the second argument; the sibling listener passes 1024 for the same row.
        try {
            owner.indexManager.deleteIndex((FieldNode)items[0].getData(), 128);
        } catch (RuntimeException e) {
            owner.setMessage("Failed to delete index: " + e.getMessage());
        }
        owner.refresh();
    }
} // DeleteIndexOneListener
