package t3.utils.history.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards table selection events to the owning ResultTablePanel, passing the table's own selection
 * handler for single clicks.
 */
class SearchSelectionListener extends SelectionAdapter {
    final ResultTablePanel owner;

    SearchSelectionListener(final ResultTablePanel table) {
        this.owner = table;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.handleSelection(e, this.owner.callbacks);
    }

    @Override
    public void widgetDefaultSelected(final SelectionEvent e) {
        // Default selection, such as a double click or Enter, is handled separately from a plain
        // selection change.
        this.owner.applySelection();
    }
}
