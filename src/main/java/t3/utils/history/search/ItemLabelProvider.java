package t3.utils.history.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.dataman.history.HistoryEntry;
import t3.utils.model.BookmarkItem;

class ItemLabelProvider extends ColumnLabelProvider {
    final ResultTablePanel owner;

    ItemLabelProvider(final ResultTablePanel table) {
        this.owner = table;
    }

    @Override
    public String getText(final Object o) {
        // Non-history rows get an empty cell instead of failing the cast below.
        if (!(o instanceof HistoryEntry)) {
            return "";
        }
        // The cell text depends on which view owns the table: a history panel shows the query or
        // item text, while a BookmarkTab shows the item name.
        if (this.owner.subTab instanceof HistoryTab) {
            // Bookmarks show their query text, and other history items fall back to toString.
            if (o instanceof BookmarkItem) {
                final BookmarkItem bookmark = (BookmarkItem) o;
                return this.owner.firstLine(bookmark.getQuery());
            }
            final HistoryEntry entry = (HistoryEntry) o;
            return this.owner.firstLine(entry.toString());
        }
        else {
            // Any other view type is an unsupported tab, so this fails loudly rather than showing
            // a blank column.
            if (!(this.owner.subTab instanceof BookmarkTab)) {
                throw new IllegalStateException("Missing sub tab implementation in History/Bookmark Manager Table");
            }
            final HistoryEntry entry = (HistoryEntry) o;
            return this.owner.firstLine(entry.getName());
        }
    }
}
