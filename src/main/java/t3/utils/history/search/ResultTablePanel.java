/*
 * A two-column JFace table that lists HistoryEntry rows for a SearchView and forwards user input
 * to it. The constructor builds the key shortcuts, then the table, its columns and label
 * providers. setItems feeds the viewer. Selection events go to the ItemSelectionHandler,
 * right-clicks to a ContextMenuBuilder, and keys through SearchKeyListener, which receives this
 * panel with its shortcuts. All instances share one static slot for the open context menu.
 */
package t3.utils.history.search;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.docsview.KeyBindingMap;
import t3.dataman.history.HistoryEntry;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactories;

public class ResultTablePanel {
    private Table table;

    private TableViewer viewer;

    /**
     * Static, so opening a menu in any panel first disposes the previous one.
     */
    private static Menu activeContextMenu;

    /**
     * Uses the system locale and time zone, and HH is the 24-hour field.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm:ss",
            Locale.getDefault()).withZone(ZoneId.systemDefault());

    private final ManagerTab parentTab;
    /**
     * Package-visible fields are read by the listener and label-provider classes that receive this
     * panel.
     */
    final SearchView subTab;
    final KeyBindingMap shortcuts;
    final ItemSelectionHandler callbacks;

    public ResultTablePanel(Composite parent, ManagerTab parentTab, SearchView subTab, List columnNames, ItemSelectionHandler callbacks) {

        Objects.requireNonNull(parent, "Parent cannot be null");
        this.parentTab = Objects.requireNonNull(parentTab, "Parent tab cannot be null");
        this.subTab = Objects.requireNonNull(subTab, "subTab cannot be null");

        // Exactly two names are required, for the item column and the timestamp column.
        if (columnNames == null || columnNames.size() != 2) {
            throw new IllegalArgumentException("Column Names are not defined properly");
        }

        Composite tableContainer = new Composite(parent, SWT.NONE);
        final GridData gridData = GridDataBuilder.create().align(GridData.FILL, GridData.FILL).span(2, 1).hint(600, 160).grab(true, true).build();
        tableContainer.setLayoutData(gridData);
        if (subTab instanceof BookmarkTab) {
            tableContainer.setLayout(GridLayoutBuilder.create().columns(2).build());
        }

        // createShortcuts reads subTab, so subTab must be assigned before this call.
        shortcuts = createShortcuts();
        this.callbacks = callbacks;
        setupTable(tableContainer, columnNames);
    }

    private void setupTable(Composite tableContainer, List columnNames) {
        table = WidgetFactories.TABLE.create(tableContainer);
        table.addSelectionListener(new SearchSelectionListener(this));
        // Button 3 is the right mouse button. The menu opens on mouse down.
        table.addListener(SWT.MouseDown, (Event event) -> {
            if (event.button == 3) {
                showContextMenu();
            }
        });
        table.addKeyListener(new SearchKeyListener(this));

        final TableColumn column1 = new TableColumn(table, SWT.NONE);
        column1.setText((String) columnNames.get(0));
        final TableColumn column2 = new TableColumn(table, SWT.NONE);
        column2.setText((String) columnNames.get(1));

        // The viewer wraps the table after both columns exist, and ArrayContentProvider turns the
        // input list into one row per element.
        viewer = new TableViewer(table);
        viewer.setContentProvider(new ArrayContentProvider());

        final TableViewerColumn viewerColumn1 = new TableViewerColumn(viewer, column1);
        viewerColumn1.setLabelProvider(new ItemLabelProvider(this));
        final TableViewerColumn viewerColumn2 = new TableViewerColumn(viewer, column2);
        viewerColumn2.setLabelProvider(new TimestampLabelProvider(this));

        final TableColumnLayout tableColumnLayout = new TableColumnLayout();
        // Weights 30 and 20 split the width 60% to 40%, for example 300 and 200 pixels of 500.
        tableColumnLayout.setColumnData(column1, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(column2, new ColumnWeightData(20));

        tableContainer.setLayout(tableColumnLayout);
    }

    /**
     * Focus is taken even when the table is empty. SWT's select does not fire a selection event,
     * so the handler is called directly.
     */
    public void selectFirstRow() {
        if (table == null) {
            return;
        }
        table.setFocus();
        if (table.getItems().length < 1) {
            return;
        }

        boolean isSelected = !getSelectedItems().isEmpty();
        if (isSelected) {
            return;
        }

        table.select(0);
        HistoryEntry first = (HistoryEntry) getSelectedItems().get(0);
        callbacks.selectItem(first);
    }

    public boolean isEmpty() {
        if (table == null) {
            return true;
        }
        return table.getItems().length == 0;
    }

    final String firstLine(String command) {
        // Splits on any line break with limit 2, so "a\r\nb\nc" gives "a". An empty string gives
        // "".
        return command.split("\\R", 2)[0];
    }

    final String formatDate(Instant instant) {
        // A missing timestamp shows as an empty cell.
        if (instant == null) {
            return "";
        }
        return dateFormatter.format(instant);
    }

    List getSelectedItems() {
        if (table == null) {
            return Collections.emptyList();
        }
        TableItem[] selection = table.getSelection();
        List selectedItems = new ArrayList();
        for (TableItem tableItem : selection) {
            // Rows whose data is not a HistoryEntry are skipped, and a new list is built on each
            // call.
            if (tableItem.getData() instanceof HistoryEntry) {
                selectedItems.add(tableItem.getData());
            }
        }
        return selectedItems;
    }

    void setItems(List queryItems) {
        // A null list is ignored, so the previous rows stay.
        if (table == null || viewer == null || queryItems == null) {
            return;
        }
        viewer.setInput(queryItems);
        table.redraw();
    }

    final void handleSelection(SelectionEvent e, ItemSelectionHandler callbacks) {
        if (callbacks == null || e == null) {
            return;
        }

        // A plain click shows that row directly. Ctrl-click has stateMask BUTTON1|CTRL, which is
        // not equal to BUTTON1, so it and keyboard selection take the branch below using the first
        // selected entry.
        if (isPlainLeftClick(e)) {
            if (e.item == null || !(e.item.getData() instanceof HistoryEntry)) {
                return;
            }
            callbacks.selectItem((HistoryEntry) e.item.getData());

        } else {
            HistoryEntry selected = null;
            List selectedItems = getSelectedItems();
            if (!selectedItems.isEmpty()) {
                selected = (HistoryEntry) selectedItems.get(0);
            }
            // selected is null when no HistoryEntry row is selected. The second argument is true
            // when the table has any rows.
            callbacks.updateSelection(selected, !isEmpty());
        }
    }

    private boolean isPlainLeftClick(SelectionEvent e) {
        return (e.stateMask == SWT.BUTTON1);
    }

    final void applySelection() {
        subTab.applySelection();
    }

    private void showContextMenu() {
        focusTable();

        // Disposing the old menu also removes its dispose listener from its table.
        if (!DialogSizes.isNullOrDisposed(activeContextMenu)) {
            activeContextMenu.dispose();
        }

        List items = getSelectedItems();
        // With nothing selected no new menu is built, and the old one is already gone.
        if (items.isEmpty()) {
            return;
        }

        activeContextMenu = new ContextMenuBuilder(parentTab, subTab, table).createContextMenu(items);
    }

    private void focusTable() {
        if (table == null) {
            return;
        }
        table.setFocus();
    }

    private KeyBindingMap createShortcuts() {
        KeyBindingMap shortcuts = new KeyBindingMap();
        // DEL removes, Shift+DEL clears all, MOD1+f focuses the search box, and bookmarks also get
        // MOD1+e to edit.
        shortcuts.onKey(SWT.DEL).perform(subTab::removeSelected);
        shortcuts.onKeyWithModifiers(SWT.SHIFT, SWT.DEL).perform(subTab::clearAll);
        shortcuts.onKeyWithModifiers(SWT.MOD1, 'f').perform(subTab::focusSearch);
        if (subTab instanceof BookmarkTab) {
            BookmarkTab bookmarkTab = (BookmarkTab) subTab;
            shortcuts.onKeyWithModifiers(SWT.MOD1, 'e').perform(bookmarkTab::editSelectedBookmark);
        }
        return shortcuts;
    }
}
