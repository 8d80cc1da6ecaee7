package t3.utils.history.search;

import java.time.Instant;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.history.BookmarkStore;
import t3.dataman.history.HistoryEntry;
import t3.dataman.intellishell.ScriptBookmarkStore;
import t3.dataman.intellishell.ScriptEntry;
import t3.dataman.intellishell.ScriptHistoryStore;
import t3.utils.ClipboardUtils;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * The main window's way into the query manager over the script history and bookmarks: Select
 * copies the chosen script to the clipboard, Save as bookmark asks for a name.
 */
public final class QueryManagerMenu {
    /**
     * Only static methods; no instances are made.
     */
    private QueryManagerMenu() {
    }

    /** Adds "Script History..." and "Bookmark Manager..." to the menu. */
    public static void addMenuItems(Menu menu, Shell shell) {
        // The ampersand marks the mnemonic letter. Both items open the same dialog, and only the
        // starting tab differs.
        item(menu, "Script &History...", () -> open(shell, SubTab.HISTORY));
        item(menu, "&Bookmark Manager...", () -> open(shell, SubTab.BOOKMARK));
    }

    private static void item(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Opens the manager on the tab. */
    public static void open(Shell shell, SubTab tab) {
        // Select puts the entry's text on the clipboard and then confirms it in a message box.
        Consumer<HistoryEntry> onSelect = entry -> {
            ClipboardUtils.copyToClipboard(entry.getText());
            DialogUtils.showInformation(shell, "Script", "The script was copied to the clipboard.");
        };
        // A new ScriptEntry with just the text (name null) is bookmarked, so the chosen history
        // entry itself is never renamed or restamped.
        Consumer<HistoryEntry> saveAsBookmark = entry -> bookmark(shell, ScriptBookmarkStore.getInstance(),
                new ScriptEntry(entry.getText(), null));
        new QueryManagerDialog(shell, ManagerTab.INTELLI_SHELL, tab, ScriptHistoryStore.getInstance(),
                ScriptBookmarkStore.getInstance(), onSelect, null, null, saveAsBookmark).open();
    }

    /** Bookmarks the entry under a name asked for; a script already bookmarked is only reported. */
    static void bookmark(Shell shell, BookmarkStore store, HistoryEntry entry) {
        // A duplicate stops here, before the name is asked for, so this path never adds the same
        // script twice.
        HistoryEntry existing = store.find(entry);
        if (existing != null) {
            DialogUtils.showInformation(shell, "Existing bookmark", "Given script already bookmarked as '"
                    + existing.getName() + "'.");
            return;
        }
        InputDialog input = new InputDialog(shell, "Bookmark Script", "Enter a name for this bookmark:", "",
                s -> s.isBlank() ? "The bookmark name is blank." : null);
        if (input.open() == Window.OK) {
            // The stripped name and the current time are set before the entry is added.
            entry.setName(input.getValue().strip());
            entry.setTimestamp(Instant.now());
            store.add(entry);
        }
    }
}
