/*
 * Lays out the index manager of one collection and keeps its widgets in step with an IndexManager
 * and an IndexFieldModel. Each action changes the manager, then calls refresh to rebuild the views
 * from it and updateButtons to set what is enabled. This holds for list selection, Add Field,
 * Create and the listener classes that receive the panel. Those listeners reach the widgets
 * through the package-private fields. Driver and filter-parser failures are shown on the message
 * line instead of being thrown.
 */
package t3.dataman.indexes;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;
import t3.utils.document.FieldNode;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.parser.DocumentParser;

/**
 * The index manager of a collection: the list of its indexes (reload, refresh selected, delete),
 * the keys and options of the selected one, and the definition of a new index (fields, "$** all
 * text fields", sparse, partial filter, TTL expire after) created on the collection.
 */
public class IndexesPanel extends Composite
{
    /**
     * Created before any widget, because the reload at the end of the constructor and every
     * listener work through it.
     */
    final IndexManager indexManager;
    final IndexFieldModel fieldModel = new IndexFieldModel();
    final List indexList;
    final Table fieldTable;
    final Label optionsLabel;
    final Label definitionLabel;
    final Button sparseButton;
    final Button partialButton;
    final Text partialText;
    final Button expireCheckbox;
    final Text expireText;
    final Text nameText;
    final Label messageLabel;
    private final Button refreshButton;
    private final Button deleteButton;
    private final Button deleteNextButton;
    private final Button createButton;

    /** Creates the indexes panel. */
    public IndexesPanel(Composite parent, Connection connection, String database, String collection)
    {
        super(parent, SWT.NONE);
        indexManager = new IndexManager(connection, database, collection);
        setLayout(new GridLayout(2, false));

        // Spans two rows on the left. Several indexes may be selected, but refresh shows the keys
        // and options of the first one only.
        indexList = new List(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
        gd.widthHint = 220;
        indexList.setLayoutData(gd);
        indexList.addListener(SWT.Selection, e -> {
            refresh();
            updateButtons();
        });

        // Each row carries its key's FieldNode as data; deleteIndex drops the index named by that
        // node's parent.
        fieldTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fieldTable.addListener(SWT.Selection, e -> updateButtons());
        Menu menu = new Menu(fieldTable);
        fieldTable.setMenu(menu);
        menu.addMenuListener(new RemoveFieldMenu(this, menu));
        optionsLabel = new Label(this, SWT.WRAP);
        optionsLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Composite buttons = row(4);
        button(buttons, "Reload").addSelectionListener(new ReloadIndexesListener(this));
        refreshButton = button(buttons, "Refresh Selected");
        refreshButton.addSelectionListener(new RefreshIndexListener(this));
        deleteButton = button(buttons, "Delete Index");
        deleteButton.addSelectionListener(new DeleteIndexListener(this));
        deleteNextButton = button(buttons, "Delete Index, Select Next");
        deleteNextButton.addSelectionListener(new DeleteIndexSelectNextListener(this));

        Composite def = row(4);
        new Label(def, SWT.NONE).setText("New index:");
        definitionLabel = new Label(def, SWT.NONE);
        definitionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Cancelling still refreshes. On OK each picked field goes through addField, which skips a
        // field already in the definition and turns the all-text entry into a "$**": "text" key.
        button(def, "Add Field...").addListener(SWT.Selection, e -> {
            FieldPickerDialog d = new FieldPickerDialog(getShell(), fieldModel);
            if (d.open() == Window.OK) {
                d.getSelection().forEach(indexManager::addField);
            }
            refresh();
            updateButtons();
        });
        button(def, "$** All Text Fields...").addSelectionListener(new AllTextFieldsListener(this));

        Composite opts = row(7);
        sparseButton = new Button(opts, SWT.CHECK);
        sparseButton.setText("Sparse");
        sparseButton.addSelectionListener(new SparseIndexListener(this));
        partialButton = new Button(opts, SWT.CHECK);
        partialButton.setText("Partial, filter:");
        partialText = new Text(opts, SWT.BORDER);
        // Starts as an empty filter; it is parsed only if Partial is checked when Create is
        // pressed.
        partialText.setText("{}");
        partialText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        expireCheckbox = new Button(opts, SWT.CHECK);
        expireCheckbox.setText("Expire after (s):");
        ExpireAfterListener expireListener = new ExpireAfterListener(this);
        expireCheckbox.addSelectionListener(expireListener);
        expireText = new Text(opts, SWT.BORDER);
        // Disabled until the Expire box is checked; updateButtons keeps it in step with the box.
        expireText.setEnabled(false);
        expireText.setLayoutData(new GridData(80, SWT.DEFAULT));
        // Each edit of the seconds re-runs the checkbox listener, so the TTL is taken from the
        // text again. The call passes a null event, which that listener must not use.
        expireText.addModifyListener(e -> expireListener.widgetSelected(null));
        nameText = new Text(opts, SWT.BORDER);
        nameText.setMessage("index name");
        nameText.setLayoutData(new GridData(120, SWT.DEFAULT));
        createButton = button(opts, "Create Index");
        createButton.addListener(SWT.Selection, e -> createIndex());

        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Loads the indexes and sample fields before the first updateButtons, so the enabled
        // states match the loaded list.
        reload();
        updateButtons();
    }

    private Composite row(int columns)
    {
        Composite c = new Composite(this, SWT.NONE);
        c.setLayout(new GridLayout(columns, false));
        // Each row spans both grid columns, below the list and the table.
        c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return c;
    }

    private static Button button(Composite parent, String text)
    {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        return b;
    }

    /** Reads the collection's indexes and fields again and shows them. */
    void reload()
    {
        try {
            indexManager.load();
            // Field names come from at most 100 documents. For an empty collection, only the "$**
            // (all text fields)" entry is left.
            fieldModel.setFieldNames(indexManager.sampleFieldNames());
            setMessage("");
        }
        catch (RuntimeException e) {
            setMessage("Failed to load indexes: " + e.getMessage());
        }
        refresh();
    }

    /** Shows the index list, the selected index's keys and options, and the new definition. */
    void refresh()
    {
        // The selection is read by name before removeAll so it can be restored. Names of indexes
        // that are gone no longer match.
        String[] selected = indexList.getSelection();
        String after = indexManager.getSelectAfterDelete();
        indexList.removeAll();
        for (String name : indexManager.getIndexes().keySet()) {
            indexList.add(name);
        }
        indexList.setSelection(selected);
        // After a delete nothing is selected, so the neighbour chosen by deleteIndex is selected.
        // Example: with indexes a, b, c, deleting b with SWT.UP gives a, and otherwise gives c.
        if (indexList.getSelectionCount() == 0 && after != null) {
            indexList.setSelection(new String[] {after});
        }
        fieldTable.removeAll();
        optionsLabel.setText("");
        if (indexList.getSelectionCount() > 0) {
            // With several indexes selected, only the first one's keys and options are shown.
            String name = indexList.getSelection()[0];
            for (FieldNode key : indexManager.getKeys(name)) {
                TableItem item = new TableItem(fieldTable, SWT.NONE);
                item.setText(key.getName() + " : " + key.getValue());
                item.setData(key);
            }
            // Copied, so removing "key" for the options text leaves the manager's index document
            // intact.
            Document index = new Document(indexManager.getIndexes().get(name));
            index.remove("key");
            optionsLabel.setText(index.toJson());
        }
        Document def = new Document();
        // The pending definition is shown as a key document; for example, adding field age once
        // gives {"age": 1}.
        indexManager.getDefinition().forEach(k -> def.append(k.getName(), k.getValue()));
        definitionLabel.setText(def.toJson());
        layout(true, true);
    }

    /** Enables the actions that apply to the current selection and input. */
    void updateButtons()
    {
        refreshButton.setEnabled(indexList.getSelectionCount() > 0);
        // Deleting works from a key row of the table, so it needs the selected index's keys to be
        // shown, not just a list selection.
        deleteButton.setEnabled(fieldTable.getItemCount() > 0);
        deleteNextButton.setEnabled(fieldTable.getItemCount() > 0);
        createButton.setEnabled(!indexManager.getDefinition().isEmpty());
        expireText.setEnabled(expireCheckbox.getSelection());
        // Keeps a row selected whenever the table has rows, so the delete actions have a key to
        // act on.
        if (fieldTable.getSelectionCount() == 0 && fieldTable.getItemCount() > 0) {
            fieldTable.setSelection(0);
        }
    }

    /** Creates the defined index on the collection. */
    void createIndex()
    {
        try {
            Document partial = null;
            // Only parsed when Partial is checked. Otherwise the null passed on clears any filter
            // set by an earlier attempt.
            if (partialButton.getSelection()) {
                partial = DocumentConverter.toDocument(new DocumentParser().parse(partialText.getText(), false));
            }
            indexManager.setPartialFilter(partial);
            // An empty trimmed name lets the server name the index. An empty definition makes
            // createIndex throw IllegalStateException, which is shown below.
            String name = indexManager.createIndex(nameText.getText().trim());
            setMessage("Index " + name + " created");
            // Cleared only on success, so a failed attempt keeps its fields for a retry. The
            // sparse, TTL and name inputs keep their values either way.
            indexManager.getDefinition().clear();
        }
        catch (JsonValidationException e) {
            // Parse errors report the line and column within the filter text.
            setMessage("Invalid partial filter: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
        }
        catch (RuntimeException e) {
            setMessage("Failed to create index: " + e.getMessage());
        }
        // Runs on success and on failure, so the views show either the reloaded indexes or the
        // unchanged definition.
        refresh();
        updateButtons();
    }

    void setMessage(String text)
    {
        messageLabel.setText(text);
        layout(true, true);
    }

    /** The message line's text. */
    public String getMessage()
    {
        return messageLabel.getText();
    }
}
