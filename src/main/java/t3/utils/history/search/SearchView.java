/*
 * Describes a search sub-tab of the manager: building its widgets, refreshing, focusing and acting
 * on the selection. Its default methods share the dialogs and detail logic. validateSelection
 * returns true after showing an error, so callers stop on true. updateDetail maps the table's
 * state onto a DetailPane.
 */
package t3.utils.history.search;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.history.HistoryEntry;
import t3.utils.TextUtils;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.swt.GridDataBuilder;

public interface SearchView {

    Composite createContents(Composite parent);

    void refresh(boolean selectFirstItem);

    void focusSearch();

    void focusFirstRow();

    void createSearchField(Composite parent, String message);

    void createResultsTable(Composite parent, SubTab scope, List<String> columns);

    /**
     * A horizontal separator that fills the width and spans columnSpan columns.
     */
    default void createSpacer(Composite container, int columnSpan) {
        final Label spacer = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        spacer.setLayoutData(GridDataBuilder.defaults()
                .grab(true, false)
                .span(columnSpan, 1)
                .create());
    }

    List<HistoryEntry> getSelectedItems();

    void applySelection();

    void applyDefaultSelection();

    void removeSelected();

    void clearAll();

    /**
     * More than one selected entry asks for "only one"; zero or null asks for one.
     */
    private void showSelectionError(Composite parent, int size) {
        String message;
        if (size > 1) {
            message = "Please make sure you have selected only one query.";
        } else {
            message = "Please make sure you have selected one query.";
        }
        DialogUtils.showError(parent.getShell(), "Failed Operation", message);
    }

    default boolean validateSelection(Composite parent, List<HistoryEntry> items) {
        // A null list counts as no selection.
        if (items == null) {
            showSelectionError(parent, 0);
            return true;
        }
        if (items.size() != 1) {
            showSelectionError(parent, items.size());
            return true;
        }
        return false;
    }

    default boolean confirmDelete(Composite parent, int size) {
        return DialogUtils.confirm(parent.getShell(), "Confirmation",
                "Are you sure you would like to delete selected " + TextUtils.pluralize("item", size) + " ?");
    }

    default boolean confirmClear(Composite parent, String scope) {
        return DialogUtils.confirm(parent.getShell(), "Confirmation",
                "Are you sure you would like to clear " + scope + " ?");
    }

    /**
     * An empty table shows the empty message; no selection shows "not selected"; one entry is
     * displayed. Two or more selected entries leave the pane unchanged.
     */
    default void updateDetail(DetailPane detailPane, ResultTablePanel table) {
        if (detailPane == null || table == null) {
            return;
        }
        if (table.isEmpty()) {
            detailPane.showEmpty();
            return;
        }
        final List<HistoryEntry> items = table.getSelectedItems();
        if (items.isEmpty()) {
            detailPane.showNotSelected();
        } else if (items.size() == 1) {
            detailPane.showItem(items.get(0));
        }
    }


}
