/*
 * Handles the Remove Field item built by RemoveFieldMenu: selecting it reloads the indexes panel
 * through that menu's owner.
 */
package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldListener extends SelectionAdapter {

    final RemoveFieldMenu parent;

    RemoveFieldListener(RemoveFieldMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        parent.owner.reload();
    }
} // RemoveFieldListener
