package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.ResultsModel;
import t3.utils.compare.Comparison;
import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.Field;

/**
 * A view that shows documents as a tree and the results of the tasks run on them: a message
 * line, a status line and an output area. Tasks report to it on the UI thread.
 */
public abstract class ResultsView extends Composite
{
    protected final Tree tree;
    private final Label messageLabel;
    private final Label statusLabel;
    private final Text output;
    protected List<DocumentTree> documents = new ArrayList<>();
    private Comparison comparison;
    private Operation currentOperation;
    private boolean inProgress;
    private String progressText;
    private String lastMessage = "";
    private Throwable lastError;

    /** Creates the results view. */
    protected ResultsView(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        tree = new Tree(this, SWT.BORDER | SWT.MULTI);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        output = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        // The output area gets a small height hint; the tree, which grabs vertical space, takes
        // the rest.
        gd.heightHint = 40;
        output.setLayoutData(gd);
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
    }

    /** Loads the documents again. */
    public abstract void refresh();

    /** Runs r on the UI thread unless the view is gone by then. */
    public void asyncExecOnUiThread(Runnable r)
    {
        // Checked here and again inside the runnable, because the view can be disposed between
        // posting and running, and getDisplay() on a disposed widget throws.
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                r.run();
            }
        });
    }

    /** Shows an error in the message line. */
    public void showError(String title, Throwable error)
    {
        lastError = error;
        Logger.warn(error, title);
        // A null error still gives a message, e.g. "Load: failed".
        setMessage(title + ": " + (error == null ? "failed" : error.getMessage()), true);
    }

    /** Shows an error and ends the progress. */
    public void reportError(String title, Throwable error)
    {
        showError(title, error);
        stopProgress();
    }

    /** Shows a message in the message line. */
    public void showMessage(String title, String text)
    {
        // Clears the error, so getLastError() is null after any message.
        lastError = null;
        setMessage(title + ": " + text, false);
    }

    /** Shows the result of an operation and ends the progress. */
    public void showResult(String title, String text)
    {
        showMessage(title, text);
        stopProgress();
    }

    /** Shows a text in the message line, red for an error. */
    protected void setMessage(String text, boolean error)
    {
        lastMessage = text;
        messageLabel.setText(text);
        messageLabel.setForeground(getDisplay().getSystemColor(error ? SWT.COLOR_RED : SWT.COLOR_DARK_GREEN));
        layout(true);
    }

    /** The text of the message line. */
    public String getMessage()
    {
        return lastMessage;
    }

    /** The error last shown, or null after a message. */
    public Throwable getLastError()
    {
        return lastError;
    }

    /** Sets the status. */
    public void setStatus(String text)
    {
        statusLabel.setText(text);
    }

    /** The status. */
    public String getStatus()
    {
        return statusLabel.getText();
    }

    /** Appends a line of operation output. */
    public void appendOutput(String text, int indent, Severity severity)
    {
        // Indent counts spaces, and lines other than NORMAL get the enum name as prefix, e.g.
        // indent 2, WARNING, "x" gives "  WARNING: x".
        output.append(" ".repeat(indent) + (severity == Severity.NORMAL ? "" : severity + ": ") + text + "\n");
    }

    /** The output. */
    public String getOutput()
    {
        return output.getText();
    }

    /** Starts a running operation that later reports to this view. */
    public void startProgress(Operation operation, String text)
    {
        currentOperation = operation;
        inProgress = true;
        progressText = text;
        setStatus(text);
    }

    /** Ends the progress; the status line's progress text is cleared. */
    public void stopProgress()
    {
        // The status is cleared only while it still shows the progress text, so a status set since
        // startProgress (e.g. by updateProgress) stays.
        if (inProgress && getStatus().equals(progressText)) {
            setStatus("");
        }
        inProgress = false;
    }

    /** Whether in progress. */
    public boolean isInProgress()
    {
        return inProgress;
    }

    /** Shows how far a run of several updates is (documents changed so far). */
    public void updateProgress(long count, int index)
    {
        // index is zero-based, e.g. count 12, index 0 gives "12 documents updated (step 1)".
        setStatus(count + " documents updated (step " + (index + 1) + ")");
    }

    /** Whether the view still waits for this operation. */
    public boolean isCurrent(Operation operation)
    {
        // Identity compare: once a newer startProgress has run, an older operation's task is no
        // longer current.
        return operation == currentOperation;
    }

    /** The comparison. */
    public Comparison getComparison()
    {
        return comparison;
    }

    /** Sets the comparison. */
    public void setComparison(Comparison comparison)
    {
        this.comparison = comparison;
    }

    /** Shows the documents of a model. */
    public void setModel(ResultsModel model, boolean append)
    {
        if (!append) {
            // A new list rather than clear(), so a list got earlier from getDocuments() keeps its
            // contents.
            documents = new ArrayList<>();
        }
        documents.addAll(model.getDocuments());
        render();
    }

    /** The documents. */
    public List<DocumentTree> getDocuments()
    {
        return documents;
    }

    /** Shows a document again; one not shown yet replaces the one with its _id, or is added. */
    public void showDocument(FieldNode document)
    {
        // A document already in the list (by equals) is only redrawn. Otherwise the first one with
        // an equal _id is replaced; two null ids count as equal.
        if (document instanceof DocumentTree && !documents.contains(document)) {
            DocumentTree d = (DocumentTree) document;
            int i = 0;
            while (i < documents.size() && !java.util.Objects.equals(documents.get(i).getId(), d.getId())) {
                i++;
            }
            if (i < documents.size()) {
                documents.set(i, d);
            }
            else {
                documents.add(d);
            }
        }
        render();
    }

    /** Redraws after a field changed. */
    public void fieldChanged(FieldNode field, ChangeKind kind)
    {
        render();
    }

    /** Redraws a field's document (null: all). */
    public void refreshField(FieldNode field)
    {
        render();
    }

    /** Redraws a document (null: all). */
    public void refreshField(DocumentTree document)
    {
        render();
    }

    /** Rebuilds the tree from the documents. */
    protected void render()
    {
        // A full rebuild: every item is recreated, so the tree's selection and expanded state are
        // lost.
        tree.removeAll();
        for (DocumentTree d : documents) {
            TreeItem item = new TreeItem(tree, SWT.NONE);
            item.setText(label(d));
            item.setData(d);
            addChildren(item, d);
        }
    }

    /** The text of a document's row. */
    protected String label(DocumentTree d)
    {
        String state = comparison == null ? null : comparison.getState(d);
        // E.g. name "doc" with state "changed" gives "doc  [changed]"; without a comparison or
        // state it is the name alone.
        return d.getName() + (state == null ? "" : "  [" + state + "]");
    }

    private void addChildren(TreeItem parent, Field field)
    {
        for (FieldNode c : field.getChildren()) {
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setData(c);
            if (c instanceof Field) {
                // Fields with children show a count, e.g. an array "tags : [ 3 elements ]" and any
                // other "{ 3 fields }"; leaves show value and type.
                item.setText(c.getName() + " : " + (c.getFieldType() == t3.utils.document.FieldType.ARRAY
                    ? "[ " + ((Field) c).getChildren().size() + " elements ]" : "{ " + ((Field) c).getChildren().size() + " fields }"));
                addChildren(item, (Field) c);
            }
            else {
                item.setText(c.getName() + " : " + c.getValue() + "  (" + c.getFieldType() + ")");
            }
        }
    }

    /** The fields selected in the tree. */
    public List<FieldNode> getSelectedFields()
    {
        List<FieldNode> list = new ArrayList<>();
        for (TreeItem i : tree.getSelection()) {
            // Top rows carry their DocumentTree and nested rows their FieldNode, as set in render
            // and addChildren.
            list.add((FieldNode) i.getData());
        }
        return list;
    }

    /** The tree. */
    public Tree getTree()
    {
        return tree;
    }
}
