/*
 * Copies the sparse checkbox state into the index manager. When sparse is turned on while the
 * partial option is also selected, it warns that the two can't be combined.
 */
package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class SparseIndexListener extends SelectionAdapter {

    final IndexesPanel owner;

    SparseIndexListener(IndexesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // The setting is stored before the warning, so the warning neither blocks nor undoes the
        // sparse choice.
        owner.indexManager.setSparse(owner.sparseButton.getSelection());
        if (owner.sparseButton.getSelection()) {
            // partialButton may be null, and then no warning is shown.
            if (owner.partialButton != null && owner.partialButton.getSelection()) {
                DialogUtils.showWarning(owner.getShell(), "Sparse Index", "You also have the \"partial index\" option selected.\n\n"
                                          + "Please note that you cannot combine sparse and partial indices.");
            }
        }
    }
} // SparseIndexListener
