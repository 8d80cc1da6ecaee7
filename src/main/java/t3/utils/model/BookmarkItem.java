package t3.utils.model;

import java.time.Instant;

import t3.dataman.history.HistoryEntry;

/**
 * A bookmarked find query of a collection.
 */
public class BookmarkItem extends HistoryEntry {

    /** A bookmark of the query, recorded at the timestamp. */
    public BookmarkItem(String query, Instant timestamp) {
        super(query, timestamp);
    }

    @Override
    public String getType() {
        // This type tag marks query bookmarks apart from other entry kinds.
        return "query";
    }

    /** The query text. */
    public String getQuery() {
        // The query is the entry's text; no separate field holds it.
        return getText();
    }
}
