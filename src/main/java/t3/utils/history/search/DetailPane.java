/*
 * Builds the detail area of the history and bookmark manager: an "Overview" label (and, in
 * bookmark scope, an edit link) above a container whose StackLayout shows either a read-only
 * highlighted editor or a message pane with an info icon. showEmpty and showNotSelected put a
 * message on top. showItem formats the entry and queues the editor update. pendingItem links the
 * two paths: a queued update is applied only if its item is still the last one requested and no
 * message has been shown since. switchPane also enables the edit link only while the editor is on
 * top.
 */
package t3.utils.history.search;

import com.google.common.base.Strings;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.dataman.history.HistoryEntry;
import t3.utils.editor.SyntaxMode;
import t3.utils.editor.text.JsonFormatter;
import t3.utils.editor.StyledTextEditor;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.icons.Icons;
import t3.utils.model.BookmarkItem;
import t3.utils.settings.SettingsStore;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class DetailPane {

    /**
     * Picks the editor's syntax mode and, with scope, the wording of the messages from
     * DetailMessage.
     */
    private final ManagerTab tabType;
    /**
     * Decides the container's column span and whether the edit link exists.
     */
    private final SubTab scope;
    private final Composite container;
    private final StackLayout stackLayout;
    /**
     * Created only in BOOKMARK scope and null otherwise, which is why updateEditLink checks it.
     */
    private Link editLink;
    /**
     * May be null (HistoryTab passes null); EditLinkListener then ignores clicks, otherwise it
     * calls accept(null).
     */
    final Consumer editHandler;

    private Composite emptyPane;
    private Label messageLabel;
    private StyledTextEditor editor;
    /** The item whose queued update may still show; a message shown since clears it. */
    private HistoryEntry pendingItem;

    public DetailPane(Composite parent, SubTab scope, ManagerTab tabType, Consumer editHandler) {
        this.tabType = Objects.requireNonNull(tabType);
        this.scope = Objects.requireNonNull(scope);
        this.editHandler = editHandler;

        // Runs before the container is created, so the label and link are added to the parent
        // ahead of it.
        createOverview(parent);
        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.createTight()
                .build());

        // A scope that is neither HISTORY nor BOOKMARK leaves the container without layout data;
        // bookmark scope also spans two columns.
        if (SubTab.HISTORY.equals(scope)) {
            container.setLayoutData(GridDataBuilder.defaults()
                    .grab(true, true)
                    .hint(100, 150)
                    .create());
        } else if (SubTab.BOOKMARK.equals(scope)) {
            container.setLayoutData(GridDataBuilder.defaults()
                    .grab(true, true)
                    .span(2, 1)
                    .hint(100, 150)
                    .create());
        }


        // Only one child is visible at a time; switchPane sets topControl to the editor or to
        // emptyPane.
        stackLayout = new StackLayout();
        container.setLayout(stackLayout);

        // createEmptyPane ends with showEmpty, so once construction finishes the message pane is
        // on top and the edit link is disabled; stackLayout must already exist by then.
        createEditorPane(container);
        createEmptyPane(container);

    }

    public StyledTextEditor getEditor() {
        return editor;
    }

    /**
     * Does nothing before messageLabel exists; switchPane(true) also drops any queued editor
     * update.
     */
    public void showEmpty() {
        if (messageLabel == null) {
            return;
        }
        final String message = DetailMessage.EMPTY_TABLE.getDescription(tabType, scope);
        messageLabel.setText(message);
        switchPane(true);
    }

    public void showNotSelected() {
        if (messageLabel == null) {
            return;
        }
        final String message = DetailMessage.NOT_SELECTED_ITEM.getDescription(tabType, scope);
        messageLabel.setText(message);
        switchPane(true);
    }

    public void showItem(HistoryEntry item) {
        setDetailText(item);
    }

    private void setDetailText(HistoryEntry item) {
        // A null item or missing editor leaves the pane showing whatever it showed before.
        if (editor == null || item == null) {
            return;
        }

        final String text;
        // A bookmark shows its query reformatted as JSON, using the indent size from settings;
        // nullToEmpty turns a null formatter result into empty text.
        if (item instanceof BookmarkItem) {
            final int indent = SettingsStore.getInstance().getIndentSize();
            text = Strings.nullToEmpty(new JsonFormatter(indent)
                    .format(((BookmarkItem) item).getQuery()));
        } else {
            text = item.toString();
        }


        // The text is set asynchronously, so a later call made on the UI thread may run before it;
        // the update is dropped when another item or a message was shown in between.
        pendingItem = item;
        // The text is computed before queuing, so the task only applies it. Example: showItem(A),
        // then showItem(B) before A's task runs, sets pendingItem to B, so A's task returns and
        // B's shows. showItem(A) followed by showEmpty clears pendingItem, so A is never shown.
        DialogSizes.asyncExec(DialogSizes.getDisplay(), () -> {
            if (pendingItem != item) {
                return;
            }
            editor.setText(text);
            switchPane(false);
        });
    }

    /**
     * A non-null item always wins; otherwise isViewActive chooses between the "not selected" and
     * the "empty table" message.
     */
    public void showItemOrEmpty(HistoryEntry item, boolean isViewActive) {
        if (editor == null) {
            return;
        }
        if (item != null) {
            setDetailText(item);
        } else if (isViewActive) {
            showNotSelected();
        } else {
            showEmpty();
        }
    }

    /**
     * Brings either the message pane or the editor to the top of the stack.
     */
    private void switchPane(boolean showEmptyPane) {
        if (showEmptyPane) {
            // Only the message branch clears pendingItem, so switching to a message cancels a
            // queued item.
            pendingItem = null;
            stackLayout.topControl = emptyPane;
        } else {
            stackLayout.topControl = editor;
        }
        // Lays the whole subtree out again so the new topControl becomes visible.
        container.layout(true, true);
        updateEditLink(showEmptyPane);
    }

    private void updateEditLink(boolean showEmptyPane) {
        if (editLink == null) {
            return;
        }
        // The link is enabled only while the editor, and so a single item, is on top.
        editLink.setEnabled(!showEmptyPane);
    }

    private StyledTextEditor createEditor(Composite parent, ManagerTab tabType) {
        StyledTextEditor e;
        // The SQL tab gets SQL highlighting; every other tab gets JAVA_JSON. Both editors are
        // read-only.
        if (ManagerTab.SQL_TAB.equals(tabType)) {
            e = new StyledTextEditor(parent, SWT.BORDER, SyntaxMode.SQL, StyledTextEditor.FLAG_READ_ONLY);
        } else {
            e = new StyledTextEditor(parent, SWT.BORDER, SyntaxMode.JAVA_JSON, StyledTextEditor.FLAG_READ_ONLY);
        }
        return e;
    }

    private void createOverview(Composite parent) {
        final Label overviewLabel = new Label(parent, SWT.NONE);
        overviewLabel.setLayoutData(GridDataBuilder.defaults()
                .create());
        overviewLabel.setText("Overview");

        if (SubTab.BOOKMARK.equals(scope)) {
            editLink = new Link(parent, SWT.NONE);
            // The <a> markup makes the whole phrase the clickable part of the Link.
            editLink.setText("<a>Edit bookmark</a>");
            // Grabbing the extra width and aligning to END keeps the link at the right edge of its
            // row.
            editLink.setLayoutData(GridDataBuilder.defaults()
                    .grab(true, false)
                    .align(GridData.END, GridData.CENTER)
                    .create());
            editLink.addSelectionListener(new EditLinkListener(this));
        }
    }

    private void createEditorPane(Composite parent) {
        editor = createEditor(parent, tabType);
        editor.setLayoutData(GridDataBuilder.defaults()
                .hint(100, 100)
                .grab(true, true)
                .create());
    }

    private void createEmptyPane(Composite parent) {
        // Holds four vertically stacked labels: a filler, the icon, the message and another
        // filler. The grabbing fillers centre the icon and message vertically.
        emptyPane = new Composite(parent, SWT.BORDER);
        emptyPane.setLayout(GridLayoutBuilder.createTight().build());
        emptyPane.setLayoutData(GridDataBuilder.defaults()
                .grab(true, true)
                .create());

        final Label fillerMessageLabel = new Label(emptyPane, SWT.NONE);
        fillerMessageLabel.setLayoutData(GridDataBuilder.defaults()
                .grab(true, true)
                .create());

        final Label messageImage = new Label(emptyPane, SWT.NONE);
        messageImage.setImage(Icons.getImage(ImageKey.Info));
        messageImage.setLayoutData(GridDataBuilder.defaults()
                .align(GridData.CENTER, GridData.CENTER)
                .grab(true, true)
                .create());

        // WRAP lets long messages break over several lines.
        messageLabel = new Label(emptyPane, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.defaults()
                .align(GridData.CENTER, GridData.CENTER)
                .indent(0, -20)
                .grab(true, true)
                .create());
        messageLabel.setAlignment(SWT.CENTER);

        final Label fillerMessageLabel2 = new Label(emptyPane, SWT.NONE);
        fillerMessageLabel2.setLayoutData(GridDataBuilder.defaults()
                .grab(true, true)
                .create());
        // Safe to call here because messageLabel and emptyPane have just been assigned.
        showEmpty();
    }

}
