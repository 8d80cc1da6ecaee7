/*
 * Builds and drives the history sub-tab. createContents lays out a search box, a results table
 * whose first column title depends on the tab type, a separator and a DetailPane, then calls
 * refresh. refresh looks up entries in historyStore that match the search text, fills the table
 * and updates the detail pane. The table reports selections back through selectItem and
 * updateSelection. Apply, execute and open pass the single selected entry to a consumer. Delete
 * and clear ask for confirmation, change the store, then refresh. createContents must run first,
 * because refresh and the selection methods read searchBox and table.
 */
package t3.utils.history.search;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.dataman.history.HistoryEntry;
import t3.dataman.history.HistoryStore;
import t3.utils.gui.SearchBox;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * The history sub-tab of the QueryManagerDialog.
 * It lists the executed scripts or queries and allows filtering them.
 */
public class HistoryTab implements SearchView, ItemSelectionHandler {

    /**
     * Closed after a successful apply or execute.
     */
    private final QueryManagerDialog owner;
    private Composite container;
    private SearchBox searchBox;
    private ResultTablePanel table;
    private DetailPane detailPane;

    private final ManagerTab tabType;
    /**
     * Refreshed after an entry is opened.
     */
    private final BookmarkTab bookmarkTab;

    /**
     * Each of the three consumers may be null; the matching action then does nothing.
     */
    private final Consumer applyConsumer;
    private final Consumer executeConsumer;
    private final Consumer openConsumer;

    /**
     * Each panel keeps the store it was constructed with.
     */
    private final HistoryStore historyStore;

    public HistoryTab(QueryManagerDialog owner, ManagerTab type, HistoryStore store, Consumer applyConsumer,
                           Consumer executeConsumer, Consumer openConsumer,
                           BookmarkTab bookmarkTab) {
        this.owner = owner;
        tabType = type;
        historyStore = store;
        this.applyConsumer = applyConsumer;
        this.executeConsumer = executeConsumer;
        this.openConsumer = openConsumer;
        this.bookmarkTab = bookmarkTab;
    }


    @Override
    public Composite createContents(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).build());

        // MOD1 is the platform's main modifier, so the hint reads as that modifier plus F.
        createSearchField(container, "Search history (" + DialogSizes.formatShortcut(SWT.MOD1 | 'F') + ")");
        String firstColumn;
        // The first column title follows the tab type; an unknown type logs a warning and gets
        // "Undefined".
        if (ManagerTab.COLLECTION_TAB.equals(tabType)) {
            firstColumn = "Query";
        } else if (ManagerTab.SQL_TAB.equals(tabType)) {
            firstColumn = "SQL Query";
        } else if (ManagerTab.INTELLI_SHELL.equals(tabType)) {
            firstColumn = "Shell Script";
        } else if (ManagerTab.AGGREGATION_EDITOR.equals(tabType)) {
            firstColumn = "Aggregation Pipeline";
        } else {
            Logger.warn("Undefined column title");
            firstColumn = "Undefined";
        }
        createResultsTable(container, SubTab.HISTORY, Arrays.asList(firstColumn, "Execution date and time"));
        createSpacer(container, 1);

        // History scope creates no edit link, so no edit handler is needed.
        detailPane = new DetailPane(container, SubTab.HISTORY, tabType, null);
        // true makes the first row selected once the entries arrive.
        refresh(true);
        return container;
    }


    @Override
    public void focusSearch() {
        if (searchBox == null) {
            return;
        }
        searchBox.setFocus();
    }

    @Override
    public void createSearchField(Composite parent, String message) {
        searchBox = new SearchBox(parent, message);
        searchBox.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, false).build());
        // Each search change reloads the table without moving focus to it.
        searchBox.addSearchListener(() -> refresh(false));
    }

    @Override
    public void createResultsTable(Composite parent, SubTab scope, List<String> columns) {
        // This tab is passed twice, once as the view and once as the selection handler.
        table = new ResultTablePanel(parent, tabType, this, columns, this);
    }

    @Override
    public void refresh(boolean focusTable) {
        // The search text is read before queuing; no text is sent to the store as an empty string.
        final String text = searchBox.getSearchText().orElse("");
        // The store is queried in the queued task. The table and detail updates then run through
        // syncExec, with updateDetail after the optional first-row selection so it reads the
        // resulting selection.
        DialogSizes.asyncExec(DialogSizes.getDisplay(), () -> {
            if (historyStore == null) {
                return;
            }
            final List<HistoryEntry> items = historyStore.findItems(text);
            DialogSizes.syncExec(DialogSizes.getDisplay(), () -> {
                table.setItems(items);
                if (focusTable) {
                    focusFirstRow();
                }
                updateDetail(detailPane, table);
            });
        });
    }

    @Override
    public void focusFirstRow() {
        if (table == null) {
            return;
        }
        table.selectFirstRow();
    }

    @Override
    public List<HistoryEntry> getSelectedItems() {
        return table.getSelectedItems();
    }

    @Override
    public void applySelection() {
        if (applyConsumer == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }
        final List<HistoryEntry> items = getSelectedItems();
        // validateSelection returns true after showing an error dialog, so only exactly one
        // selected entry gets past this check.
        if (validateSelection(container, items)) {
            return;
        }
        final HistoryEntry item = items.get(0);
        applyConsumer.accept(item);
        owner.close();
    }

    @Override
    public void applyDefaultSelection() {
        if (executeConsumer == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }
        final List<HistoryEntry> items = getSelectedItems();
        if (validateSelection(container, items)) {
            return;
        }
        final HistoryEntry item = items.get(0);
        executeConsumer.accept(item);
        owner.close();
    }

    @Override
    public void removeSelected() {
        final List<HistoryEntry> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }
        // The dialog wording uses the count, so one entry reads as "item" through pluralize.
        final boolean delete = confirmDelete(container, items.size());
        if (!delete) {
            return;
        }
        DialogSizes.asyncExec(DialogSizes.getDisplay(), () -> {
            // The table refreshes only when deleteItems reports success and the container is not
            // yet disposed.
            final boolean result = historyStore.deleteItems(items);
            if (result) {
                DialogSizes.execIfNotDisposed(container, () -> refresh(false));
            }
        });
    }

    @Override
    public void clearAll() {
        final boolean cleared = confirmClear(container, "history");
        if (!cleared) {
            return;
        }
        DialogSizes.asyncExec(DialogSizes.getDisplay(), () -> {
            // Unlike delete, the refresh follows whatever clear did.
            historyStore.clear();
            DialogSizes.execIfNotDisposed(container, () -> refresh(false));
        });
    }

    /**
     * Requires exactly one selected entry; zero or several are only logged, with no error dialog.
     */
    void openSelected() {
        if (openConsumer == null) {
            return;
        }
        final List<HistoryEntry> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }
        if (items.size() > 1) {
            Logger.debug("Multiple items selected");
            return;
        }
        openConsumer.accept(items.get(0));
        // The bookmark tab is refreshed so it reflects the item that was just opened.
        bookmarkTab.refresh(false);
    }

    @Override
    public void selectItem(HistoryEntry item) {
        // DetailPane ignores a null entry.
        detailPane.showItem(item);
    }

    @Override
    public void updateSelection(HistoryEntry item, boolean isViewActive) {
        // A null entry shows a message chosen by isViewActive.
        detailPane.showItemOrEmpty(item, isViewActive);
    }

}
