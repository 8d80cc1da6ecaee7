package t3.utils.history.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.dataman.history.store.HistoryItem;
import t3.utils.model.BookmarkItem;

class ItemLabelProvider extends ColumnLabelProvider {
    final SearchTable owner;

    ItemLabelProvider(final SearchTable table) {
        this.owner = table;
    }

    @Override
    public String getText(final Object o) {
        // Non-history rows get an empty cell instead of failing the cast below.
        if (!(o instanceof HistoryItem)) {
            return "";
        }
        // The cell text depends on which view owns the table: a history panel shows the query or
        // item text, while a SecondaryController shows the item name.
        if (this.owner.view instanceof SearchViewPanel) {
            // Bookmarks show their query text, and other history items fall back to toString.
            if (o instanceof BookmarkItem) {
                final BookmarkItem hi = (BookmarkItem) o;
                return this.owner.toCellText(hi.getQuery());
            }
            final HistoryItem hi2 = (HistoryItem) o;
            return this.owner.toCellText(hi2.toString());
        }
        else {
            // Any other view type is an unsupported tab, so this fails loudly rather than showing
            // a blank column.
            if (!(this.owner.view instanceof SecondaryController)) {
                throw new IllegalStateException("Missing sub tab implementation in History/Bookmark Manager Table");
            }
            final HistoryItem hi2 = (HistoryItem) o;
            return this.owner.toCellText(hi2.getName());
        }
    }
}
