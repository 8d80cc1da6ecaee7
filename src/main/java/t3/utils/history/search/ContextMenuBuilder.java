/*
 * Builds the right-click popup menu for a results table. createContextMenu creates the menu on the
 * table's shell, makes it the table's menu and registers a ContextMenuListener. The entries are
 * added only when the menu is shown: a full set for one selected row, or a reduced set for
 * several. Each entry calls back into the SearchView, and the edit and save entries cast it to
 * BookmarkTab or HistoryTab.
 */
package t3.utils.history.search;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import t3.utils.gui.ActionMenuItem;

public class ContextMenuBuilder {
    private final SearchView subTab;
    /**
     * Package-visible so ContextMenuListener can pass it to populateMenu.
     */
    final ManagerTab parentTab;
    private final Table table;

    ContextMenuBuilder(ManagerTab managerTab, SearchView subTab, Table table) {
        this.subTab = Objects.requireNonNull(subTab, "Missing sub tab");
        this.parentTab = Objects.requireNonNull(managerTab, "Missing parent tab");
        this.table = Objects.requireNonNull(table, "Missing table");
    }

    /**
     * Returns null without creating a menu for a null or empty selection.
     */
    public Menu createContextMenu(List items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        Menu menu = new Menu(table.getShell(), SWT.POP_UP);

        // The menu is disposed together with the table, and it becomes the table's menu before it
        // is made visible. A menu disposed earlier (replaced by the next one) takes its listener
        // off the table.
        DisposeListener disposeMenu = event -> menu.dispose();
        table.addDisposeListener(disposeMenu);
        menu.addDisposeListener(event -> {
            if (!table.isDisposed()) {
                table.removeDisposeListener(disposeMenu);
            }
        });
        // The menu is set on the table before it is shown.
        table.setMenu(menu);
        menu.addMenuListener(new ContextMenuListener(this, items, menu));
        menu.setVisible(true);
        return menu;
    }

    /**
     * Full menu for a single item, in this order. Edit appears only for BookmarkTab, save only for
     * HistoryTab, and default query only for COLLECTION_TAB.
     */
    final void populateMenu(Menu menu, ManagerTab managerTab) {
        if (menu == null) {
            return;
        }
        addSelectItem(menu);
        addEditItem(menu);
        addRemoveItem(menu);
        addSaveItem(menu);
        addDefaultQueryItem(menu, managerTab);
        // addClearItem puts a separator before "Clear all", so it is always last.
        addClearItem(menu);
    }

    /**
     * Used for more than one selected row, where only removal and clearing are offered.
     */
    final void populateMultiSelectMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        addRemoveItem(menu);
        addClearItem(menu);
    }

    private void addSelectItem(Menu menu) {
        ActionMenuItem.create("Select Item", menu, event -> subTab.applySelection()).setAccelerator(SWT.CR);
    }

    private void addEditItem(Menu menu) {
        if (!(subTab instanceof BookmarkTab)) {
            return;
        }
        BookmarkTab bookmarkTab = (BookmarkTab) subTab;
        // The MOD1+E accelerator matches the edit shortcut in ResultTablePanel.
        ActionMenuItem.create("Edit Bookmark", menu, event -> bookmarkTab.editSelectedBookmark()).setAccelerator(SWT.MOD1 | 'E');
    }

    private void addDefaultQueryItem(Menu menu, ManagerTab managerTab) {
        if (!ManagerTab.COLLECTION_TAB.equals(managerTab)) {
            return;
        }

        ActionMenuItem.create("Set as default query", menu, event -> subTab.applyDefaultSelection());
    }

    private void addRemoveItem(Menu menu) {
        ActionMenuItem.create("Remove selected", menu, event -> subTab.removeSelected()).setAccelerator(SWT.DEL);
    }

    private void addSaveItem(Menu menu) {
        if (!(subTab instanceof HistoryTab)) {
            return;
        }

        HistoryTab historyTab = (HistoryTab) subTab;
        // "Save as bookmark" is carried out by HistoryTab.openSelected.
        ActionMenuItem.create("Save as bookmark", menu, event -> historyTab.openSelected());
    }

    private void addClearItem(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        ActionMenuItem.create("Clear all", menu, event -> subTab.clearAll()).setAccelerator(SWT.SHIFT | SWT.DEL);
    }
}
