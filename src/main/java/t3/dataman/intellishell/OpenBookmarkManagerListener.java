/*
 * Opens the history dialog from the bookmark menu, creating it afresh on each selection with false
 * passed to createHistoryDialog.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenBookmarkManagerListener extends SelectionAdapter {

    final BookmarkMenu parent;

    OpenBookmarkManagerListener(BookmarkMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        super.widgetSelected(se);
        parent.owner.createHistoryDialog(false).open();
    }
} // OpenBookmarkManagerListener
