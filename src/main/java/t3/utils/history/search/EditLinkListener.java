/*
 * Forwards clicks on the detail pane's edit link to the pane's editHandler, passing null. Clicks
 * do nothing when no handler was given.
 */
package t3.utils.history.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditLinkListener extends SelectionAdapter {
    final DetailPane pane;

    EditLinkListener(final DetailPane detailPane) {
        this.pane = detailPane;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (this.pane.editHandler == null) {
            return;
        }
        this.pane.editHandler.accept(null);
    }
}
