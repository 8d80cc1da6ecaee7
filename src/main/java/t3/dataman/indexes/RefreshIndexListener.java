package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the indexes named by the current index list selection, then the panel and its
 * buttons.
 */
class RefreshIndexListener extends SelectionAdapter {

    final IndexesPanel owner;

    RefreshIndexListener(IndexesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.indexManager.refreshIndexes(owner.indexList.getSelection());
        owner.refresh();
        owner.updateButtons();
    }
} // RefreshIndexListener
