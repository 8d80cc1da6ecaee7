/*
 * Renders an entry's timestamp in a table column through the owning panel's formatDate; any other
 * element gets an empty string.
 */
package t3.utils.history.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.dataman.history.HistoryEntry;

class TimestampLabelProvider extends ColumnLabelProvider {
    final ResultTablePanel owner;

    TimestampLabelProvider(final ResultTablePanel table) {
        this.owner = table;
    }

    @Override
    public String getText(final Object o) {
        if (o instanceof HistoryEntry) {
            final HistoryEntry entry = (HistoryEntry) o;
            return this.owner.formatDate(entry.getTimestamp());
        }
        return "";
    }
}
