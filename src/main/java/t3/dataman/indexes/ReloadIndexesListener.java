/*
 * Reloads the owning indexes panel when selected, then asks it to update its buttons, so the
 * update follows the reloaded state.
 */
package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadIndexesListener extends SelectionAdapter {

    final IndexesPanel owner;

    ReloadIndexesListener(IndexesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.reload();
        owner.updateButtons();
    }
} // ReloadIndexesListener
