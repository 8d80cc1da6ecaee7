/*
 * Shows a query's documents as a tree and binds a context menu whose entries gather input through
 * dialogs and pass it to the DocumentsManager, which performs the change and reports back to the
 * view. load sets the manager and query and calls refresh, which runs a scan in the background and
 * swaps in the documents on the UI thread. Typed text goes through parse, value and firstName,
 * which turn bad input into IllegalArgumentException. The menu's item wrapper shows that exception
 * as an error and blocks collection actions while no manager is bound. The timing fields feed the
 * status line, which is shown again on activation.
 */
package app.utils.docsview;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.document.FieldType;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.compare.ResultsViewTree;
import t3.utils.export.ExportType;
import t3.utils.query.model.CollectionQuery;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * The documents view of a collection: a tree of the documents a query finds, with a context menu
 * that runs the documents tasks (edit, set and update values, add, remove and rename fields,
 * delete and update matching documents, index properties, copy).
 */
public class DocsView extends ResultsView implements ResultsViewTree
{
    /**
     * Null until load is called; while it is null, item refuses most menu entries.
     */
    protected DocumentsManager manager;
    protected CollectionQuery query;
    protected final ShellContext context;
    protected final ServerSource source;
    private final TimingInfo timing = new TimingInfo();

    /** Creates the docs view. */
    public DocsView(Composite parent)
    {
        // Without a context and source, the view stays empty until load supplies a manager.
        this(parent, null, null);
    }

    /** A results view of a shell (its results host and configuration). */
    public DocsView(Composite parent, ShellContext context, ServerSource source)
    {
        super(parent);
        this.context = context;
        this.source = source;
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        // The default builder enables both copy and edit, so a plain view gets the full menu.
        buildMenu(menu, new DocsMenuBuilder());
        addListener(SWT.Activate, e -> onActivate());
    }

    /** Adds the context menu's entries the builder asks for. */
    protected void buildMenu(Menu menu, DocsMenuBuilder builder)
    {
        item(menu, "Refresh", this::refresh);
        if (builder.isShowCopy()) {
            // Copies the whole document of the selected field as JSON text.
            item(menu, "Copy Document", () -> withDocument(d -> new Clipboard(getDisplay()).setContents(
                new Object[] {DocumentConverter.toDocument(d).toJson()}, new Transfer[] {TextTransfer.getInstance()})));
        }
        // Without edit, the menu ends after Refresh and the copy entry; every entry below goes to
        // the manager.
        if (!builder.isShowEdit()) {
            return;
        }
        item(menu, "Edit Document...", () -> withDocument(d -> ask("Edit Document", "Document (JSON):",
            DocumentConverter.toDocument(d).toJson(), t -> manager.editDocument(this, d, parse(t)))));
        item(menu, "Set Value...", () -> withField(f -> ask("Set Value", "New value of " + f.getKey() + ":", "",
            t -> manager.setFieldValue(this, f, value(t)))));
        item(menu, "Update Value in All Documents...", () -> withField(f -> ask("Update Value",
            "New value of " + f.getKey() + " where it is " + f.getValue() + ":", "", t -> manager.updateValue(this, f, value(t), true))));
        item(menu, "Update Value If Unchanged...", () -> withField(f -> ask("Update Value", "New value of " + f.getKey()
            + " (only if it is still " + f.getValue() + "):", "", t -> manager.updateValueChecked(this, f, value(t), false))));
        // Two prompts in turn: the old values must parse as a list, e.g. [1, 2], before the new
        // value is asked for.
        item(menu, "Update Several Values...", () -> withField(f -> ask("Update Values", "Old values of " + f.getKey() + " (a list):",
            "[]", t -> {
                if (!(value(t) instanceof List)) {
                    throw new IllegalArgumentException("Give a list, e.g. [1, 2]");
                }
                ask("Update Values", "New value of " + f.getKey() + ":", "",
                    n -> manager.updateValues(this, f.getKey(), (List<Object>) value(t), value(n)));
            })));
        // The filter is parsed before the second prompt, so a bad filter fails before any value is
        // asked for; the reply is then wrapped in braces, so "age: 30" becomes {age: 30}, giving
        // name age and value 30.
        item(menu, "Add Value to Matching Documents...", () -> ask("Add Value", "Filter:", "{}", q -> {
            Document filter = parse(q);
            ask("Add Value", "name: value", "", t -> {
                Document doc = parse("{" + t + "}");
                String name = firstName(doc);
                manager.addValue(this, filter, name, doc.get(name));
            });
        }));
        item(menu, "Add Field...", () -> withField(f -> ask("Add Field", "name: value", "", t -> {
            Document doc = parse("{" + t + "}");
            String name = firstName(doc);
            // A leaf field adds into its parent; when that target is an array, the new field goes
            // to the document root instead.
            Field into = f instanceof Field ? (Field) f : f.getParent();
            if (into.getFieldType() == FieldType.ARRAY) {
                into = (Field) f.getRoot();
            }
            manager.addField(this, into, DocumentConverter.toField(name, doc.get(name)));
        })));
        item(menu, "Add Key / Element...", () -> withField(f -> {
            // Accepts only embedded documents and arrays: leaf nodes fail the Field test, and the
            // whole document is a DocumentTree.
            if (!(f instanceof Field) || f instanceof DocumentTree) {
                showMessage("Add Key", "Select an embedded document or array");
                return;
            }
            ask("Add Key", f.getFieldType() == FieldType.ARRAY ? "value" : "name: value", "", t -> {
                // For an array the user types only a value, so "v: " is prepended: typing 5 parses
                // as {v: 5}, giving the name v and the value 5.
                Document doc = parse("{" + (f.getFieldType() == FieldType.ARRAY ? "v: " : "") + t + "}");
                String name = firstName(doc);
                manager.addKey(this, (Field) f, DocumentConverter.toField(name, doc.get(name)));
            });
        }));
        // This entry and the next differ only in the flag passed to removeField, false here and
        // true for all documents.
        item(menu, "Remove Field", () -> withField(f -> manager.removeField(this, f, false)));
        item(menu, "Remove Field from All Documents", () -> withField(f -> manager.removeField(this, f, true)));
        item(menu, "Rename Key...", () -> withField(f -> ask("Rename Key", "New name:", f.getName(),
            t -> manager.renameKey(this, f, t, false))));
        item(menu, "Rename Key in All Documents...", () -> withField(f -> ask("Rename Key", "New name:", f.getName(),
            t -> manager.renameKey(this, f, t, true))));
        item(menu, "Delete Matching Documents...", () -> ask("Delete Documents", "Filter (at least one must match):", "{}",
            t -> manager.deleteRequired(this, parse(t))));
        // Both entries act on the view's current query filter, not on the selection.
        item(menu, "Remove All Documents", () -> manager.deleteAll(this, query.getFilter()));
        item(menu, "Update All Documents...", () -> ask("Update All", "Update:", "{$set: {}}",
            t -> manager.updateAll(this, query.getFilter(), parse(t))));
        item(menu, "Index Properties...", () -> ask("Index Properties", "Index name:", "_id_",
            t -> manager.showIndexProperties(this, t)));
        item(menu, "Validate JSON File...", () -> ask("Validate JSON", "File:", "",
            t -> manager.validateJson(this, t)));
        item(menu, "Run Task File on Task Server...", () -> {
            org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] {"*.json", "*"});
            String file = dialog.open();
            if (file != null) {
                app.tasks.Task task = app.tasks.Task.load(java.nio.file.Path.of(file));
                try {
                    if (!task.isRunnable()) {
                        throw new IllegalArgumentException(task.getName() + ": " + task.getDescription());
                    }
                    // The task file is loaded to check that it can run and to take its id, name
                    // and type; its raw text is what gets sent.
                    manager.runServerTask(this, new t3.tasks.TaskState(task.getId().toString(), task.getName(),
                        task.getTypeInfo().getType(), java.nio.file.Files.readString(java.nio.file.Path.of(file))));
                }
                catch (java.io.IOException | RuntimeException e) {
                    // Covers a failed read of the task file as well as a task that cannot run.
                    showError("Task Server", e);
                }
            }
        });
        item(menu, "Copy Documents to Collection...", () -> ask("Copy Documents", "Target collection:", "",
            t -> manager.copyDocuments(this, query.getFilter(), t)));
        item(menu, "Export Documents...", this::exportResults);
    }

    /** Opens the export wizard on the view's collection and query. */
    public void exportResults()
    {
        // Exports through a single query export item built from the view's connection, database,
        // collection and query.
        new t3.utils.export.wizard.ExportWizard(
            new t3.utils.export.ui.wizard.model.ExportInput(List.of(new t3.utils.export.items.QueryExportItem(
                manager.getConnection().getId(), manager.getDatabase(), manager.getCollectionName(), query)),
                manager.getConnection().getId())).open(getShell());
    }

    /** Shows a saved document in place of the shown one with the same _id. */
    @Override
    public void documentSaved(FieldNode document)
    {
        DocumentTree saved = (DocumentTree) document;
        // Every shown document with the same _id is replaced, with Objects.equals matching null
        // ids as well, and the tree is then redrawn.
        for (int i = 0; i < documents.size(); i++) {
            if (java.util.Objects.equals(documents.get(i).getId(), saved.getId())) {
                documents.set(i, saved);
            }
        }
        render();
    }

    /** Called when the view becomes the active one. */
    public void onActivate()
    {
        setStatus(timing.toString());
    }

    /** Called when the view's documents are exported. */
    public void onExport(ExportType type)
    {
        setStatus("Export of " + type + " started");
    }

    /** With showClose, the context menu offers to close the view (and its tab). */
    public void setShowClose(boolean showClose)
    {
        // Each call with true appends another Close entry.
        if (showClose) {
            item(tree.getMenu(), "Close", () -> {
                // Disposes the tab holding this view before the view itself, so no empty tab is
                // left behind.
                if (getParent() instanceof CTabFolder) {
                    for (CTabItem t : ((CTabFolder) getParent()).getItems()) {
                        if (t.getControl() == this) {
                            t.dispose();
                        }
                    }
                }
                dispose();
            });
        }
    }

    /** The view's title (shown above the documents). */
    public void setTitle(String title)
    {
        setMessage(title, false);
    }

    /** When the statement that produced the view started. */
    public void setStartTime(LocalDateTime start)
    {
        // Only stored here; the status line changes when the duration is set.
        timing.setStart(start);
    }

    /** How long the statement took. */
    public void setDuration(Duration duration)
    {
        timing.setElapsed(duration);
        // The status line is updated at once, and onActivate shows it again when the view is
        // activated.
        setStatus(timing.toString());
    }

    /** The editor the view's statement comes from (given the focus back on Escape). */
    public void setCommandSource(StyledText source)
    {
        // Each call adds another key listener; an editor that has been disposed is skipped.
        tree.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC && !source.isDisposed()) {
                source.setFocus();
            }
        });
    }

    /** The timing info. */
    public TimingInfo getTimingInfo()
    {
        return timing;
    }

    /** Binds the view to a collection query and loads it. */
    public void load(DocumentsManager manager, CollectionQuery query)
    {
        this.manager = manager;
        this.query = query;
        refresh();
    }

    /** The manager. */
    public DocumentsManager getManager()
    {
        return manager;
    }

    /** Runs the query again in the background and shows its documents. */
    @Override
    public void refresh()
    {
        // Upper bound on the documents one load brings in, passed to the windowed scan.
        final int pageSize = 1000;
        // A view that was never loaded has nothing to run.
        if (manager == null) {
            return;
        }
        manager.run(this, "Loading", new t3.utils.tasks.base.BackgroundTask() {
            @Override
            public void execute()
            {
                // A scan job pages the query's documents (up to pageSize) into the view.
                Throwable[] error = new Throwable[1];
                t3.utils.ScanWriter[] page = new t3.utils.ScanWriter[1];
                query.close();
                t3.utils.scan.ScanListener listener = new t3.utils.scan.ScanListener() {
                    public void onComplete(t3.utils.ScanWriter writer) { page[0] = writer; }
                    public void onAbort(t3.utils.ScanWriter writer) { page[0] = writer; }
                    // The listener only records results; the outcome is checked after the job's
                    // run returns.
                    public void onError(t3.utils.ScanWriter writer, Throwable t) { error[0] = t; }
                };
                // A query limited to one document is read by the single-document scan.
                (query.getLimit() == 1 ? new t3.utils.scan.SingleDocumentScanJob(manager.getConnection(), query, listener)
                    : new t3.utils.scan.WindowedScanJob(manager.getConnection(), query, 100, 100, pageSize, listener)).run();
                query.close();
                // Rethrowing makes the background task fail, so the completion task below reports
                // the error through hasFailed.
                if (error[0] != null) {
                    throw new IllegalStateException(error[0].getMessage(), error[0]);
                }
                List<DocumentTree> docs = page[0].getDocuments();
                int i = docs.size();
                // The documents are swapped in on the UI thread, because SWT widgets may only be
                // touched there.
                asyncExecOnUiThread(() -> {
                    documents = docs;
                    render();
                });
                count = i;
            }
        }, new t3.utils.tasks.base.Task() {
            @Override
            public void run()
            {
                // Runs after the background work: stops the progress display, then shows either
                // the failure or the document count.
                stopProgress();
                if (hasFailed()) {
                    showError("Load", getError());
                }
                else {
                    setStatus(count + " documents");
                }
            }
        });
    }

    private void item(Menu menu, String text, Runnable action)
    {
        MenuItem mi = new MenuItem(menu, SWT.PUSH);
        mi.setText(text);
        mi.addListener(SWT.Selection, e -> {
            // While no manager is bound, only entries whose text starts with Refresh or Copy
            // Document, or is exactly Close, run; the rest show a message.
            if (manager == null && !text.startsWith("Refresh") && !text.startsWith("Copy Document") && !text.equals("Close")) {
                showMessage(text, "These documents are not from a collection");
                return;
            }
            try {
                // IllegalArgumentException, raised by parse, firstName, value and some menu
                // checks, is shown as an error; other exceptions pass on.
                action.run();
            }
            catch (IllegalArgumentException ex) {
                showError(text, ex);
            }
        });
    }

    private void withField(java.util.function.Consumer<FieldNode> action)
    {
        List<FieldNode> sel = getSelectedFields();
        if (sel.isEmpty()) {
            showMessage("Documents", "Select a field first");
            return;
        }
        // Only the first selected field is used.
        action.accept(sel.get(0));
    }

    private void withDocument(java.util.function.Consumer<DocumentTree> action)
    {
        // The document is the root of the first selected field.
        withField(f -> action.accept((DocumentTree) f.getRoot()));
    }

    private void ask(String title, String prompt, String initial, java.util.function.Consumer<String> action)
    {
        InputDialog dlg = new InputDialog(getShell(), title, prompt, initial, null);
        // Cancelling the dialog skips the action.
        if (dlg.open() == Window.OK) {
            action.accept(dlg.getValue());
        }
    }

    /** Parses shell JSON typed by the user; errors become IllegalArgumentException. */
    static Document parse(String text)
    {
        try {
            return DocumentConverter.toDocument(new DocumentParser().parse(text, false));
        }
        catch (JsonValidationException e) {
            // The parser's line and column are appended so the message shows where the typed text
            // failed.
            throw new IllegalArgumentException(e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn(), e);
        }
    }

    /** The name of the entry's first field; an empty entry becomes IllegalArgumentException. */
    static String firstName(Document doc)
    {
        // An entry such as {} has no field name to use.
        if (doc.isEmpty()) {
            throw new IllegalArgumentException("Give a name and a value, e.g. name: 1");
        }
        return doc.keySet().iterator().next();
    }

    /** Parses a value typed in shell syntax, e.g. 42, "text", ISODate("..."). */
    static Object value(String text)
    {
        // Wraps the text as a one-field entry: "42" parses as {v: 42} and gives 42, so any value
        // form accepted inside a document is accepted here.
        return parse("{v: " + text + "}").get("v");
    }
}
