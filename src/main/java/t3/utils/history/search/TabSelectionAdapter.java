/*
 * Forwards tab-folder selection events to QueryManagerDialog.onTabSelected so the dialog can track
 * the active sub-tab.
 */
package t3.utils.history.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionAdapter extends SelectionAdapter {

    final QueryManagerDialog dialog;

    TabSelectionAdapter(QueryManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.onTabSelected(e);
    }
}
