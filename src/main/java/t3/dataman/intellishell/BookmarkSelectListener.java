/*
 * Loads a chosen bookmark into the shell editor. Focus moves to the editor first, then the
 * bookmark's script text is set, and only then is the bookmark icon updated.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.history.HistoryEntry;

class BookmarkSelectListener extends SelectionAdapter {

    final BookmarkMenu parent;
    final HistoryEntry bookmark;

    BookmarkSelectListener(BookmarkMenu parent, HistoryEntry bookmark) {
        this.parent = parent;
        this.bookmark = bookmark;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        parent.owner.getEditor().setFocus();
        parent.owner.setScriptText(bookmark);
        parent.owner.updateBookmarkIcon();
    }
} // BookmarkSelectListener
