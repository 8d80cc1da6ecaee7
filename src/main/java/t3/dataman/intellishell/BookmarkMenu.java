/*
 * Rebuilds the shell's bookmark menu each time it opens: a Bookmark Manager item, then one item
 * per script bookmark from the shared static store, then a Clear all item. Opening the menu also
 * moves the owner's focus area to the top-level tab.
 */
package t3.dataman.intellishell;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.dataman.history.HistoryEntry;
import t3.utils.gui.FocusArea;

class BookmarkMenu extends MenuAdapter {

    final Menu menu;
    final IntelliShellComposite owner;

    BookmarkMenu(IntelliShellComposite owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent me) {
        owner.focusArea = FocusArea.TOP_LEVEL_TAB;
        MenuItem[] items = menu.getItems();
        for (MenuItem mi : items) {
            mi.dispose();
        }
        MenuItem miBookmarkManager = new MenuItem(menu, SWT.NONE);
        miBookmarkManager.setText("&Bookmark Manager...");
        miBookmarkManager.addSelectionListener(new OpenBookmarkManagerListener(this));
        // The separator depends on the store being non-empty, not on any entry being a
        // ScriptEntry.
        if (!IntelliShellComposite.bookmarks.isEmpty())
            new MenuItem(menu, SWT.SEPARATOR);
        List<HistoryEntry> entries = IntelliShellComposite.bookmarks.getAll();
        Menu bookmarkMenu = menu;
        entries.forEach((entry) -> {
            if (entry instanceof ScriptEntry) {
                MenuItem miEntry = new MenuItem(bookmarkMenu, SWT.NONE);
                miEntry.setText(entry.getName());
                miEntry.addSelectionListener(new BookmarkSelectListener(this, entry));
            }
        });
        // Example: with two script bookmarks the count is four (manager, separator, two entries),
        // so Clear all is added. With an empty store only the manager item exists, so it is not.
        if (menu.getItemCount() > 1) {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem miClearAll = new MenuItem(menu, SWT.NONE);
            miClearAll.setText("Clear all bookmarks");
            miClearAll.addSelectionListener(new ClearBookmarksListener(this));
        }
    }
} // BookmarkMenu
