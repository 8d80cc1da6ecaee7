package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.tools.history.Bookmark;

class BookmarkSelectListener extends SelectionAdapter {

    final BookmarkMenu parent;
    final Bookmark bookmark;

    BookmarkSelectListener(BookmarkMenu parent, Bookmark bookmark) {
        this.parent = parent;
        this.bookmark = bookmark;
    }

    /**
     * The editor gets focus before the bookmark loads, and the bookmark icon is updated afterwards
     * to match the loaded entry.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        parent.owner.getEditor().setFocus();
        parent.owner.loadHistoryEntry(bookmark);
        parent.owner.updateBookmarkIcon();
    }
} // BookmarkSelectListener
