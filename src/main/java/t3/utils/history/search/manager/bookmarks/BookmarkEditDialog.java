/*
 * Builds a name field, prefilled and selected, over a read-only preview of the bookmark's text and
 * an empty red error label. When OK is pressed the stripped name is checked against the store, and
 * either the error label gets a message and the dialog stays open, or the store renames the
 * bookmark and the dialog closes. Shell title, fields and the store must be set before the dialog
 * area is created, as the constructor does.
 */
package t3.utils.history.search.manager.bookmarks;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.history.BookmarkStore;
import t3.dataman.history.HistoryEntry;
import t3.utils.history.search.ManagerTab;

/**
 * Renames a bookmark. A blank name, or one another bookmark already has, is refused with a
 * message in the dialog.
 */
public class BookmarkEditDialog extends Dialog {
    private final ManagerTab manager;
    private final BookmarkStore store;
    private final HistoryEntry bookmark;
    private Text nameField;
    private Label errorLabel;

    /** A dialog over the parent's shell for the bookmark of the store. */
    public BookmarkEditDialog(Composite parent, ManagerTab manager, BookmarkStore store, HistoryEntry bookmark) {
        super(parent.getShell());
        this.manager = manager;
        this.store = store;
        this.bookmark = bookmark;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Edit " + manager.getTabName() + " Bookmark");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The parent class gives the area its standard margins; a two-column grid puts label and
        // field on one row, while the preview and the error label span both columns.
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Name:");
        nameField = new Text(area, SWT.BORDER);
        nameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A null name or text is shown as an empty string, since an SWT Text does not accept null.
        nameField.setText(bookmark.getName() == null ? "" : bookmark.getName());
        nameField.selectAll();
        Text preview = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        previewData.widthHint = 400;
        previewData.heightHint = 120;
        preview.setLayoutData(previewData);
        preview.setText(bookmark.getText() == null ? "" : bookmark.getText());
        errorLabel = new Label(area, SWT.NONE);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        errorLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_RED));
        return area;
    }

    @Override
    protected void okPressed() {
        String name = nameField.getText().strip();
        // The store is searched only for a non-blank name.
        HistoryEntry other = name.isEmpty() ? null : store.findByName(name);
        if (name.isEmpty()) {
            refuse("The bookmark name is blank, please enter a name.");
        } else if (other != null && other != bookmark) {
            refuse("Another bookmark is already named '" + other.getName() + "'.");
        } else {
            // Rename runs before the parent's okPressed closes the dialog; a refused name never
            // reaches it, so the dialog stays open for another try.
            store.rename(bookmark, name);
            super.okPressed();
        }
    }

    private void refuse(String message) {
        errorLabel.setText(message);
        // The label was created empty, so it must be laid out again or the message could be
        // clipped.
        errorLabel.requestLayout();
    }
}
