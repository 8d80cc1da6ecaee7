/*
 * Checks the script bookmark and history stores against real files. The settings directory
 * property is pointed at a JUnit temp folder and a bookmark file is written by hand. The
 * ScriptBookmarkStore and ScriptHistoryStore singletons are then read and edited, partly through
 * BookmarkEditDialog, and the file text is checked after each change. The property's old value is
 * restored in a finally block.
 */
package t3.utils.history.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.history.HistoryEntry;
import t3.dataman.intellishell.ScriptBookmarkStore;
import t3.dataman.intellishell.ScriptEntry;
import t3.dataman.intellishell.ScriptHistoryStore;
import t3.utils.history.search.manager.bookmarks.BookmarkEditDialog;
import t3.utils.settings.SettingsStore;

class BookmarkRulesTest {
    /**
     * JUnit creates a fresh empty folder for each test.
     */
    @TempDir
    Path dir;

    /**
     * Depth-first search for the first control of the given type; text is compared through a
     * Button cast, so for any other type text must be null.
     */
    private static Control first(Control root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText()))) {
            return root;
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                Control found = first(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void storesRepairRemoveAndPersistAndEditRefusesBlankOrDuplicateNames() throws Exception {
        String old = System.getProperty(SettingsStore.DIR_PROPERTY);
        System.setProperty(SettingsStore.DIR_PROPERTY, dir.toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            // Three entries: a name of one space, one with no timestamp, and an empty name, so
            // loading must cope with blank names and a missing field.
            Files.writeString(dir.resolve("script-bookmark.settings"), "{\"bookmarks\": ["
                    + "{\"script\": \"a()\", \"timestamp\": 1000, \"name\": \" \"},"
                    + "{\"script\": \"b()\", \"name\": \"bee\"},"
                    + "{\"script\": \"c()\", \"timestamp\": 3000, \"name\": \"\"}]}");
            ScriptBookmarkStore bookmarks = ScriptBookmarkStore.getInstance();
            List<HistoryEntry> all = bookmarks.getAll();
            assertEquals(3, all.size());
            String file = Files.readString(dir.resolve("script-bookmark.settings"));
            // By the time getAll returns, the two blank names have been replaced with numbered
            // placeholders and written back to the file.
            assertTrue(file.contains(" Blank Bookmark Entry 1\"") && file.contains(" Blank Bookmark Entry 2\""));
            assertFalse(file.contains("\"name\": \" \""));
            assertTrue(bookmarks.contains(new ScriptEntry("b()", null)));
            // Search ignores case, so BEE finds bee.
            assertEquals(1, bookmarks.search("BEE").size());

            // Entries are looked up by script; the null timestamp does not stop the match.
            HistoryEntry a = bookmarks.find(new ScriptEntry("a()", null));
            BookmarkEditDialog edit = new BookmarkEditDialog(shell, ManagerTab.INTELLI_SHELL, bookmarks, a);
            // A non-blocking open returns at once, so the test can fill in the form.
            edit.setBlockOnOpen(false);
            edit.open();
            Text name = (Text) first(edit.getShell(), Text.class, null);
            Button ok = (Button) first(edit.getShell(), Button.class, "OK");
            // A name of only spaces is refused and the dialog stays open.
            name.setText("  ");
            ok.notifyListeners(SWT.Selection, new Event());
            assertFalse(edit.getShell().isDisposed());
            // BEE is refused as a duplicate of bee, so the uniqueness check ignores case.
            name.setText("BEE");
            ok.notifyListeners(SWT.Selection, new Event());
            assertFalse(edit.getShell().isDisposed());
            name.setText("ay");
            ok.notifyListeners(SWT.Selection, new Event());
            // A valid name closes the dialog, after which getShell returns null, and saves the new
            // name to the file.
            assertTrue(edit.getShell() == null);
            assertTrue(Files.readString(dir.resolve("script-bookmark.settings")).contains("\"ay\""));

            // delete reports success and the entry's script is gone from the file.
            assertTrue(bookmarks.delete(List.of(a)));
            assertFalse(Files.readString(dir.resolve("script-bookmark.settings")).contains("a()"));

            ScriptHistoryStore history = ScriptHistoryStore.getInstance();
            history.add(new ScriptEntry("x()", java.time.Instant.ofEpochMilli(5)));
            history.add(new ScriptEntry("y()", java.time.Instant.ofEpochMilli(6)));
            // Only x() contains "x"; after deleting it, an empty query returns every entry, so one
            // remains.
            assertTrue(history.deleteItems(history.findItems("x")));
            assertEquals(1, history.findItems("").size());
            assertTrue(Files.readString(dir.resolve("script-history.settings")).contains("\"script\": \"y()\""));
            // clear also rewrites the file without the remaining entry.
            history.clear();
            assertFalse(Files.readString(dir.resolve("script-history.settings")).contains("y()"));
        } finally {
            shell.dispose();
            // Restores the property as it was, removing it when it had not been set.
            if (old == null) {
                System.clearProperty(SettingsStore.DIR_PROPERTY);
            } else {
                System.setProperty(SettingsStore.DIR_PROPERTY, old);
            }
        }
    }
}
