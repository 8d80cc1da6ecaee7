package t3.utils.history.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards table selection events to the owning SearchTable, passing the table's own selection
 * handler for single clicks.
 */
class SearchSelectionListener extends SelectionAdapter {
    final SearchTable owner;

    SearchSelectionListener(final SearchTable table) {
        this.owner = table;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.handleSelection(e, this.owner.selectionHandler);
    }

    @Override
    public void widgetDefaultSelected(final SelectionEvent e) {
        // Default selection, such as a double click or Enter, is handled separately from a plain
        // selection change.
        this.owner.handleDefaultSelection();
    }
}
