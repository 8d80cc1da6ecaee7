/*
 * Opens QueryManagerDialog with history and bookmark stores built in this class, which keep their
 * files in a JUnit temp folder. It checks listing, search, the preview and the context menu
 * through the dialog's SWT widgets. Dialogs open without blocking, and flush drains the event
 * queue before each check, since the assertions only hold after queued events have run. After each
 * flush the test reads the tables, the StackLayout's top control and the store files. The second
 * test opens two dialogs at once to check that each lists only its own store.
 */
package t3.utils.history.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.history.BookmarkStore;
import t3.dataman.history.HistoryEntry;
import t3.dataman.history.HistoryStore;
import t3.dataman.history.LoadResult;
import t3.dataman.intellishell.ScriptEntry;

class QueryManagerDialogTest {
    @TempDir
    Path dir;
    /**
     * JUnit creates a new instance per test, so each test gets its own parent shell, disposed
     * after it.
     */
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Twenty passes, each draining the queue; work run in one pass may queue more for the next.
     */
    private void flush() {
        for (int i = 0; i < 20; i++) {
            while (display.readAndDispatch()) {
                // run queued work
            }
        }
    }

    /**
     * A history store whose file has the given name in the temp folder, so separate dialogs can
     * use separate files.
     */
    private HistoryStore history(String file) {
        return new HistoryStore() {
            @Override
            protected String getHistoryKey() {
                return "scripts";
            }

            @Override
            protected String getFileName() {
                return file;
            }

            @Override
            protected Path getSettingsPath() {
                return dir.resolve(getFileName());
            }

            @Override
            protected List loadItems() {
                // Each raw item is a map with script and timestamp; the timestamp must arrive as a
                // Long or the cast fails.
                List raw = readRawItems();
                List<HistoryEntry> items = new ArrayList<>();
                if (raw != null) {
                    for (Object o : raw) {
                        Map m = (Map) o;
                        items.add(new ScriptEntry((String) m.get("script"), Instant.ofEpochMilli((Long) m.get("timestamp"))));
                    }
                }
                return normalize(items);
            }
        };
    }

    /**
     * A bookmark store that starts empty and saves to b.settings in the temp folder.
     */
    private BookmarkStore bookmarks() {
        return new BookmarkStore() {
            @Override
            protected Path getSettingsPath() {
                return dir.resolve("b.settings");
            }

            @Override
            protected LoadResult loadItems() {
                return new LoadResult(new ArrayList<>(), false);
            }
        };
    }

    /**
     * Collects every match, the root included, in depth-first order; callers pick the one they
     * need by index.
     */
    private static <T extends Control> List<T> find(Control root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && test.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type, test));
            }
        }
        return found;
    }

    @Test
    void listsSearchesSelectsAndSavesBookmarks() throws IOException {
        HistoryStore history = history("h.settings");
        history.add(new ScriptEntry("db.users.find()", Instant.ofEpochMilli(1000)));
        history.add(new ScriptEntry("db.orders.find()", Instant.ofEpochMilli(2000)));
        // The same script is added twice, yet the table shows two rows with the users query first,
        // so a repeated script appears only once.
        history.add(new ScriptEntry("db.users.find()", Instant.ofEpochMilli(3000)));
        BookmarkStore bookmarks = bookmarks();
        List<HistoryEntry> selected = new ArrayList<>();
        // After the tab arguments come the stores, the callback for the chosen entry, two nulls
        // and the callback behind Save as bookmark, which here names the new bookmark mine.
        QueryManagerDialog dialog = new QueryManagerDialog(shell, ManagerTab.INTELLI_SHELL, SubTab.HISTORY, history,
                bookmarks, e -> selected.add((HistoryEntry) e), null, null, e -> {
                    HistoryEntry b = new ScriptEntry(((HistoryEntry) e).getText(), Instant.now());
                    b.setName("mine");
                    bookmarks.add(b);
                });
        dialog.setBlockOnOpen(false);
        dialog.open();
        flush();
        Table table = find(dialog.getShell(), Table.class, t -> true).get(0);
        assertEquals(2, table.getItemCount());
        assertEquals("db.users.find()", table.getItem(0).getText(0));

        // The search box is the Text created with the SWT.SEARCH style.
        Text search = find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0).get(0);
        // The filter ignores case: ORDERS matches db.orders.find().
        search.setText("ORDERS");
        flush();
        assertEquals(1, table.getItemCount());
        StackLayout stack = (StackLayout) find(dialog.getShell(), Composite.class,
                c -> c.getLayout() instanceof StackLayout).get(0).getLayout();
        // With no row selected, the preview stack shows something other than the editor.
        assertFalse(stack.topControl instanceof t3.utils.editor.StyledTextEditor);

        table.select(0);
        table.notifyListeners(SWT.Selection, new Event());
        flush();
        // Selecting a row makes the editor the top control, holding that row's script.
        assertTrue(stack.topControl instanceof t3.utils.editor.StyledTextEditor);
        assertEquals("db.orders.find()", ((t3.utils.editor.StyledTextEditor) stack.topControl).getText());

        Event rightClick = new Event();
        // Button 3 marks the event as a right click.
        rightClick.button = 3;
        table.notifyListeners(SWT.MouseDown, rightClick);
        Menu menu = table.getMenu();
        // Show is fired before the items are searched, so any listener that builds them has run.
        menu.notifyListeners(SWT.Show, new Event());
        // Matched by prefix, since the label may continue past these words.
        Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith("Save as bookmark")).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
        menu.setVisible(false);
        flush();
        assertEquals("mine", ((HistoryEntry) bookmarks.getAll().get(0)).getName());
        // The second Table is the bookmark list, now holding the saved entry.
        assertEquals(1, find(dialog.getShell(), Table.class, t -> true).get(1).getItemCount());

        // OK hands the selected row to the callback, and the history file then holds that script.
        dialog.buttonPressed(org.eclipse.jface.window.Window.OK);
        assertEquals("db.orders.find()", selected.get(0).getText());
        assertTrue(Files.readString(dir.resolve("h.settings")).contains("db.orders.find()"));
    }

    @Test
    void eachDialogListsItsOwnHistory() {
        List<Table> tables = new ArrayList<>();
        // Each dialog gets its own store and file, and both dialogs are open at once.
        for (String name : List.of("first", "second")) {
            HistoryStore history = history(name + ".settings");
            history.add(new ScriptEntry("db." + name + ".find()", Instant.ofEpochMilli(1000)));
            QueryManagerDialog dialog = new QueryManagerDialog(shell, ManagerTab.INTELLI_SHELL, SubTab.HISTORY, history,
                    bookmarks(), e -> { }, null, null, e -> { });
            dialog.setBlockOnOpen(false);
            dialog.open();
            tables.add(find(dialog.getShell(), Table.class, t -> true).get(0));
        }
        flush();
        // Each table lists only its own store's entry.
        assertEquals("db.first.find()", tables.get(0).getItem(0).getText(0));
        assertEquals("db.second.find()", tables.get(1).getItem(0).getText(0));
    }
}
