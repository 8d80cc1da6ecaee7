package t3.utils.history.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.dataman.history.store.HistoryItem;

/**
 * Renders the timestamp column through the owning table so all rows share one date format.
 */
class TimestampLabelProvider extends ColumnLabelProvider {
    final SearchTable owner;

    TimestampLabelProvider(final SearchTable table) {
        this.owner = table;
    }

    @Override
    public String getText(final Object o) {
        // Non-history rows get an empty cell.
        if (o instanceof HistoryItem) {
            final HistoryItem hi = (HistoryItem) o;
            return this.owner.formatTimestamp(hi.getTimestamp());
        }
        return "";
    }
}
