/*
 * Shows the bookmarks from a BookmarkStore in a searchable two-column table with a detail pane
 * beside it, inside the owning QueryManagerDialog. createContents builds the search box, results
 * table, spacer and detail pane, then loads rows through refresh. refresh reads the search text
 * first, runs the store search inside a task given to DialogSizes.runAsync, and passes the table
 * and detail-pane update on to DialogSizes.runOnDisplay. The apply actions hand the first selected
 * entry to a callback and close the dialog. Delete, clear and edit change the store, reload the
 * table and call onChanged with null. ResultTablePanel calls back into this class as both its
 * SearchView and its ItemSelectionHandler.
 */
package t3.utils.history.search;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.dataman.history.BookmarkStore;
import t3.dataman.history.HistoryEntry;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.SearchBox;
import t3.utils.history.search.manager.bookmarks.BookmarkEditDialog;

/**
 * The bookmark sub-tab of the QueryManagerDialog.
 * It lists the bookmarks and allows filtering by name.
 */
public class BookmarkTab implements SearchView, ItemSelectionHandler {
    /**
     * Closed through dismiss after an apply callback has run.
     */
    private final QueryManagerDialog owner;
    private Composite container;
    private SearchBox searchField;

    private ResultTablePanel resultsTable;
    private DetailPane detailPane;

    /**
     * Passed on to the results table, the detail pane and the edit dialog.
     */
    private final ManagerTab tabType;

    /**
     * onApply and onApplyDefault receive the chosen HistoryEntry, and onChanged receives null after
     * deletions and edits. Any of the three may be null.
     */
    private final Consumer onApply;
    private final Consumer onApplyDefault;

    /**
     * refresh returns without touching the table when this is null.
     */
    private final BookmarkStore dataSource;

    private final Consumer onChanged;

    /**
     * Reloads with the current search text but keeps the existing selection rather than forcing
     * row 0.
     */
    private void refreshAfterChange() {
        refresh(false);
    }

    /**
     * Only stores its arguments. Widgets are created later in createContents, so refresh must not
     * run before that because searchField is still null.
     */
    public BookmarkTab(QueryManagerDialog owner, ManagerTab tabType, BookmarkStore dataSource, Consumer onApply, Consumer onApplyDefault,
                       Consumer onChanged) {
        this.owner = owner;
        this.tabType = tabType;
        this.dataSource = dataSource;
        this.onApply = onApply;
        this.onApplyDefault = onApplyDefault;
        this.onChanged = onChanged;
    }

    @Override
    public Composite createContents(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).columns(2).build());

        // The tooltip shows the platform form of MOD1+F, which matches the MOD1+'f' focusSearch
        // shortcut that ResultTablePanel registers on the table.
        createSearchField(container, "Search bookmarks (" + DialogSizes.formatAccelerator(SWT.MOD1 | 'F') + ")");
        // ResultTablePanel throws IllegalArgumentException unless exactly two column names are
        // given. The tabName argument is not read by createResultsTable.
        createResultsTable(container, SubTab.HISTORY, Arrays.asList("Bookmark name", "Last modified date and time"));
        createSpacer(container, 2);
        // The detail pane's callback ignores its argument and edits whatever row is currently
        // selected in the table.
        detailPane = new DetailPane(container, SubTab.BOOKMARK, tabType, ignored -> editSelectedBookmark());
        // Runs last because refresh reads searchField and fills resultsTable and detailPane,
        // which must already exist.
        refresh(true);
        return container;
    }

    @Override
    public void refresh(final boolean selectFirstRow) {
        // Read before the async task starts. An empty search box becomes "".
        final String searchText = searchField.getSearchText().orElse("");
        DialogSizes.runAsync(DialogSizes.getDisplay(), () -> {
            if (dataSource == null) {
                return;
            }
            // The list is captured by the display task below, which replaces the whole table
            // content.
            final List items = dataSource.search(searchText);
            DialogSizes.runOnDisplay(DialogSizes.getDisplay(), () -> {
                resultsTable.setItems(items);
                // Only the initial build asks for this. selectFirstRow also keeps an existing
                // selection and gives the table focus.
                if (selectFirstRow) {
                    focusFirstRow();
                }
                updateDetail(detailPane, resultsTable);
            });
        });
    }

    @Override
    public void focusFirstRow() {
        if (resultsTable == null) {
            return;
        }
        resultsTable.selectFirstRow();
    }

    @Override
    public void createSearchField(Composite parent, String tooltipText) {
        searchField = new SearchBox(parent, tooltipText);
        searchField.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, false).span(2, 1).build());
        // Each change in the search box reruns the query without selecting row 0.
        searchField.addSearchListener(() -> refresh(false));
    }

    @Override
    public void createResultsTable(Composite parent, SubTab tabName, List columnNames) {
        // Passing this twice makes row clicks come back to selectItem and updateSelection, while
        // keys and menu actions reach the SearchView methods.
        resultsTable = new ResultTablePanel(parent, tabType, this, columnNames, this);
    }

    @Override
    public List getSelectedItems() {
        return resultsTable.getSelectedItems();
    }

    @Override
    public void applySelection() {
        // With no callback the dialog stays open and nothing is applied.
        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }
        List selectedItems = getSelectedItems();
        // A true result from validateSelection stops the action.
        if (validateSelection(container, selectedItems)) {
            return;
        }
        // Only the first selected entry is applied, even when several rows are selected.
        HistoryEntry selected = (HistoryEntry) selectedItems.get(0);
        onApply.accept(selected);
        // The dialog closes only after the callback has returned.
        owner.dismiss();
    }

    @Override
    public void applyDefaultSelection() {
        if (onApplyDefault == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }
        List selectedItems = getSelectedItems();
        if (validateSelection(container, selectedItems)) {
            return;
        }
        HistoryEntry selected = (HistoryEntry) selectedItems.get(0);
        // Same flow as applySelection, but it goes to the default-query callback.
        onApplyDefault.accept(selected);
        owner.dismiss();

    }

    @Override
    public void removeSelected() {
        List selectedItems = getSelectedItems();
        if (selectedItems == null || selectedItems.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }
        // Confirm deletion
        final boolean confirmDeletion = confirmDelete(container, selectedItems.size());
        if (!confirmDeletion) {
            return;
        }
        // selectedItems was captured before this task, so later selection changes don't affect
        // what is deleted.
        DialogSizes.runAsync(DialogSizes.getDisplay(), () -> {
            boolean deletedAny = dataSource.delete(selectedItems);
            if (deletedAny) {
                // The reload goes through runIfNotDisposed with the container and happens only
                // when the store reports a deletion.
                DialogSizes.runIfNotDisposed(container, () -> {
                    refreshAfterChange();
                });
            }
            // onChanged is notified even when nothing was deleted.
            notifyChanged();
        });
    }

    @Override
    public void clearAll() {
        // "bookmarks" is the label passed to the confirm prompt. The store is cleared only after a
        // positive answer.
        boolean confirmation = confirmClear(container, "bookmarks");
        if (confirmation) {
            DialogSizes.runAsync(DialogSizes.getDisplay(), () -> {
                boolean deletedAny = dataSource.deleteAll();
                if (deletedAny) {
                    DialogSizes.runIfNotDisposed(container, () -> {
                        refreshAfterChange();
                    });
                }
                notifyChanged();
            });
        }
    }

    @Override
    public void selectItem(HistoryEntry item) {
        // Called for a plain left click on a row.
        detailPane.showItem(item);
    }

    @Override
    public void updateSelection(HistoryEntry item, boolean hasElements) {
        // hasElements tells the pane whether the table has any rows, for the case where item is
        // null.
        detailPane.showItemOrEmpty(item, hasElements);
    }

    @Override
    public void focusSearch() {
        if (searchField == null) {
            return;
        }
        searchField.setFocus();
    }

    /**
     * Reached from the detail pane, the context menu and the MOD1+E table shortcut. The steps
     * after open() run once it returns: reload, notify, focus the search box, clear the detail
     * pane.
     */
    void editSelectedBookmark() {
        List selectedItems = getSelectedItems();
        if (validateSelection(container, selectedItems)) {
            return;
        }
        HistoryEntry bookmark = (HistoryEntry) selectedItems.get(0);
        //edit a bookmark
        new BookmarkEditDialog(container, tabType, dataSource, bookmark).open();
        refresh(false);
        notifyChanged();
        focusSearch();
        // The reload above is not asked to select a row, so the pane is reset to its no-selection
        // state.
        detailPane.showNotSelected();
    }

    /**
     * Passes null because listeners only learn that the bookmarks changed, not what changed.
     */
    private void notifyChanged() {
        if (onChanged != null) {
            onChanged.accept(null);
        }
    }
}
