/*
 * After a confirmation dialog, empties the shared bookmark store on the display thread and
 * schedules a bookmark icon update.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.DialogSizes;
import t3.utils.gui.dialogs.DialogUtils;

class ClearBookmarksListener extends SelectionAdapter {

    final BookmarkMenu parent;

    ClearBookmarksListener(BookmarkMenu parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if (DialogUtils.confirm(parent.owner.getShell(), "Confirmation", "Are you sure you would like to clear bookmarks?")) {
            DialogSizes.runOnDisplay(DialogSizes.getDisplay(), () -> {
                IntelliShellComposite.bookmarks.clearAll();
                // The icon update is queued from inside the same runnable, so it is scheduled only
                // after clearAll has returned.
                DialogSizes.runLater(() -> parent.owner.updateBookmarkIcon());
            });
        }
    }
} // ClearBookmarksListener
