/*
 * A dialog with History and Bookmarks tabs that lets the user pick a stored query for one
 * ManagerTab. createDialogArea builds both tab views with the shared callbacks. Tab selection
 * events then keep activeSubTab current, and the Select and Set As Default buttons route to that
 * tab's apply methods. After a successful apply the tabs close the dialog themselves through
 * dismiss, and Close simply dismisses it.
 */
package t3.utils.history.search;

import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.history.BookmarkStore;
import t3.dataman.history.HistoryStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.ui.TabFolderWrapper;
import t3.utils.gui.dialogs.BaseDialog;

public class QueryManagerDialog extends BaseDialog {
    /**
     * Id of the Set As Default Query button, dispatched in buttonPressed.
     */
    private static final int SET_DEFAULT_BUTTON_ID = 101;

    private final ManagerTab manager;

    /**
     * Starts as the constructor's sub-tab and is updated in onTabSelected. It decides which tab
     * the buttons act on.
     */
    private SubTab activeSubTab;

    private HistoryTab historyTab;
    private BookmarkTab bookmarkTab;

    private final HistoryStore historyStore;
    private final BookmarkStore dataSource;

    /**
     * onClose is handed to BookmarkTab as its onChanged, so it receives null after bookmark
     * deletions and edits. onSetDefault goes only to HistoryTab.
     */
    Consumer onSelect;
    Consumer onApplyDefault;
    Consumer onSetDefault;
    Consumer onClose;

    public QueryManagerDialog(Shell shell, ManagerTab manager,
                              SubTab subTab,
                              HistoryStore historyStore, BookmarkStore dataSource,
                              Consumer onSelect, Consumer onClose,
                              Consumer onApplyDefault, Consumer onSetDefault) {
        super(shell);
        this.manager = Objects.requireNonNull(manager);
        setDialogTitle(this.manager.getManagerTabTitle());
        this.activeSubTab = Objects.requireNonNull(subTab);
        // onSelect, onSetDefault and both stores are required. onApplyDefault and onClose may be
        // null.
        this.onSelect = Objects.requireNonNull(onSelect);
        this.onApplyDefault = onApplyDefault;
        this.onSetDefault = Objects.requireNonNull(onSetDefault);
        this.onClose = onClose;
        this.historyStore = Objects.requireNonNull(historyStore);
        this.dataSource = Objects.requireNonNull(dataSource);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).build());
        // Preferred size 640x500, growing with the shell.
        container.setLayoutData(GridDataBuilder.createDefault().hint(640, 500).grab(true, true).build());

        final TabFolderWrapper tabFolder = new TabFolderWrapper(container, true);
        tabFolder.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, true).build());

        // Built before historyTab because HistoryTab receives it.
        bookmarkTab = new BookmarkTab(this, manager, dataSource, onSelect, onApplyDefault, onClose);
        historyTab = new HistoryTab(this, manager, historyStore, onSelect, onApplyDefault, onSetDefault, bookmarkTab);

        // History is tab index 0 and Bookmarks index 1, which the setSelection(1) below relies on.
        tabFolder.addTab(SubTab.HISTORY.getTabTitle(), historyTab.createContents(tabFolder));
        tabFolder.addTab(SubTab.BOOKMARK.getTabTitle(), bookmarkTab.createContents(tabFolder));

        tabFolder.addSelectionListener(new TabSelectionAdapter(this));

        if (SubTab.BOOKMARK.equals(activeSubTab)) {
            // activeSubTab is already BOOKMARK in this case, so it is correct without a selection
            // event.
            tabFolder.setSelection(1);
        }

        return container;
    }

    final void onTabSelected(SelectionEvent e) {
        if (e == null || !(e.item instanceof CTabItem)) {
            return;
        }

        CTabItem tabItem = (CTabItem) e.item;
        // The tab text is matched exactly against the SubTab titles, for example "Bookmarks"
        // selects BOOKMARK. With no match, activeSubTab keeps its previous value.
        String currentSubTabName = tabItem.getText();
        if (StringUtils.isBlank(currentSubTabName)) {
            return;
        }

        for (SubTab subTab : SubTab.values()) {
            boolean sameTitle = subTab.isSameTitle(currentSubTabName);
            if (sameTitle) {
                activeSubTab = subTab;
                break;
            }
        }

        // Both tables are asked for a first-row selection. Each one keeps an existing selection.
        historyTab.focusFirstRow();
        bookmarkTab.focusFirstRow();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
        if (ManagerTab.COLLECTION_TAB.equals(manager)) {
            createButton(parent, SET_DEFAULT_BUTTON_ID, "Set As Default Query", false);
        }
        // "Select" is the default button, so Enter in the dialog triggers it.
        createButton(parent, Window.OK, "Select", true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case Window.OK:
                selectChosen();
                break;
            case IDialogConstants.CANCEL_ID:
                onCancel();
                break;
            case SET_DEFAULT_BUTTON_ID:
                setAsDefaultQuery();
                break;
            // Unknown ids are only logged.
            default:
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
                break;
        }
    }

    private void selectChosen() {
        // When activeSubTab is neither value, Select does nothing.
        if (SubTab.HISTORY.equals(activeSubTab)) {
            historyTab.applySelection();

        } else if (SubTab.BOOKMARK.equals(activeSubTab)) {
            bookmarkTab.applySelection();
        }
    }

    private void onCancel() {
        dismiss();
    }

    private void setAsDefaultQuery() {
        // Repeats the createButtonsForButtonBar condition, so only the collection manager acts.
        if (!ManagerTab.COLLECTION_TAB.equals(manager)) {
            Logger.warn("Invalid operation set as default query from " + manager);
            return;
        }

        if (SubTab.HISTORY.equals(activeSubTab)) {
            historyTab.applyDefaultSelection();

        } else if (SubTab.BOOKMARK.equals(activeSubTab)) {
            bookmarkTab.applyDefaultSelection();
        }
    }

    /**
     * Public so the tab views can close the dialog after applying a selection.
     */
    public void dismiss() {
        close();
    }
}
