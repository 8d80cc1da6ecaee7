package t3.dataman.mongodb.valuerange;

import java.util.Date;
import java.util.function.Consumer;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.document.FieldType;

/**
 * The fields of a visual query: query, projection and sort texts (proposing field names) and a
 * from-to range row (a field combo and a {@link ValueRangeEditor}) that adds a range condition
 * to the query; Enter in the range adds it and runs the query.
 */
public class QueryFieldsPanel extends Composite implements EditorOwner, ValueRangeCallbacks, t3.utils.state.Restorable
{
    private final FieldsEditor queryEditor;
    private final FieldsEditor projectionEditor;
    private final FieldsEditor sortEditor;
    private final Combo fieldCombo;
    private final ValidatedCombo fieldCompleter;
    private final Label messageLabel;
    private final Consumer<String> onQueryField;
    private final Consumer<String> onSortField;
    private final Consumer<String> onMessage;
    private final Runnable runQuery;
    /**
     * setFieldNames replaces this array and never changes it in place. It starts empty so the
     * editors built in the constructor can read it.
     */
    private String[] fieldNames = new String[0];
    final ValueRangeEditor rangeEditor;

    /**
     * Builds the panel; onQueryField is told a field added to the query, onSortField a field
     * sorted on, onMessage the panel's messages; runQuery runs the query.
     */
    public static QueryFieldsPanel create(Composite parent, Consumer<String> onQueryField, Consumer<String> onSortField,
        Consumer<String> onMessage, Runnable runQuery)
    {
        return new QueryFieldsPanel(parent, onQueryField, onSortField, onMessage, runQuery);
    }

    private QueryFieldsPanel(Composite parent, Consumer<String> onQueryField, Consumer<String> onSortField,
        Consumer<String> onMessage, Runnable runQuery)
    {
        super(parent, SWT.NONE);
        this.onQueryField = onQueryField;
        this.onSortField = onSortField;
        this.onMessage = onMessage;
        this.runQuery = runQuery;
        // Three columns: a label, then an input spanning two. The range row puts the label, the
        // range and the buttons side by side.
        setLayout(new GridLayout(3, false));
        queryEditor = row("Query:", "{}");
        projectionEditor = row("Projection:", "");
        sortEditor = row("Sort:", "");
        new Label(this, SWT.NONE).setText("Range:");
        Composite range = new Composite(this, SWT.NONE);
        range.setLayout(new GridLayout(2, false));
        range.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fieldCombo = new Combo(range, SWT.BORDER | SWT.DROP_DOWN);
        fieldCombo.setLayoutData(new GridData(160, SWT.DEFAULT));
        fieldCompleter = new ValidatedCombo(fieldCombo, fieldNames);
        // The panel is both the editor's owner and its callbacks (Enter, change, close).
        rangeEditor = ValueRangeEditor.create(range, this, FieldType.NUMBER, 0.0, this);
        rangeEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        Button add = new Button(buttons, SWT.PUSH);
        add.setText("Add to Query");
        add.addListener(SWT.Selection, e -> addRange());
        Button sort = new Button(buttons, SWT.PUSH);
        sort.setText("Sort by Field");
        sort.addListener(SWT.Selection, e -> addSort());
        messageLabel = new Label(this, SWT.WRAP);
        // Spans all three columns, so a long message wraps instead of widening the form.
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
    }

    private FieldsEditor row(String label, String initial)
    {
        new Label(this, SWT.NONE).setText(label);
        FieldsEditor editor = new FieldsEditor(this, this, initial);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        // A small preferred width keeps long text from widening the form, while the cell still
        // fills spare space.
        gd.widthHint = 100;
        editor.getText().setLayoutData(gd);
        return editor;
    }

    /** The query. */
    public String getQuery()
    {
        String q = queryEditor.getText().getText().trim();
        // An empty query stands for "{}", which matches every document.
        return q.isEmpty() ? "{}" : q;
    }

    /** The projection. */
    public String getProjection()
    {
        return projectionEditor.getText().getText().trim();
    }

    /** The sort. */
    public String getSort()
    {
        return sortEditor.getText().getText().trim();
    }

    /** The query editor. */
    public FieldsEditor getQueryEditor()
    {
        return queryEditor;
    }

    /** The projection editor. */
    public FieldsEditor getProjectionEditor()
    {
        return projectionEditor;
    }

    /** The sort editor. */
    public FieldsEditor getSortEditor()
    {
        return sortEditor;
    }

    /** The field combo. */
    public Combo getFieldCombo()
    {
        return fieldCombo;
    }

    /**
     * Sets the field names proposed (refresh the editors' proposals after). The array may still
     * be filled by the caller after this call, so the field combo takes it over later.
     */
    public void setFieldNames(String[] names)
    {
        fieldNames = names;
        getDisplay().asyncExec(() -> {
            // If setFieldNames is called again before this runs, the newer array wins and this
            // update is dropped.
            if (!fieldCombo.isDisposed() && fieldNames == names) {
                fieldCompleter.setOptions(names);
            }
        });
    }

    /** The field names. */
    @Override
    public String[] getOptions()
    {
        return fieldNames;
    }

    /** Whether a field is chosen and both ends of the range convert to the range's type. */
    @Override
    public boolean isValid()
    {
        // No field, or either end failing to convert (a null value), makes the range invalid.
        return !fieldCombo.getText().trim().isEmpty() && rangeEditor.getInputDocument().getValue() != null
            && rangeEditor.getValueDocument().getValue() != null;
    }

    /**
     * Adds {field: {$gte: from, $lte: to}} to the query; refused (with a message) when the input
     * is not valid.
     */
    public boolean addRange()
    {
        if (!isValid()) {
            setMessage("Choose a field and give both values as " + rangeEditor.getInputDocument().getFieldType());
            return false;
        }
        String field = fieldCombo.getText().trim();
        // For example, field age from 18 to 65 gives "age": {$gte: 18, $lte: 65}.
        String cond = "\"" + field + "\": {$gte: " + shellValue(rangeEditor.getInputDocument().getValue())
            + ", $lte: " + shellValue(rangeEditor.getValueDocument().getValue()) + "}";
        String q = getQuery();
        // The body is everything between the first "{" and the last "}", so {a: 1} becomes {a: 1,
        // "age": {...}}.
        int end = q.lastIndexOf('}');
        String body = q.substring(q.indexOf('{') + 1, end).trim();
        // A comma is added only after a non-empty body, so "{}" gives {"age": {...}}.
        queryEditor.getText().setText("{" + (body.isEmpty() ? "" : body + ", ") + cond + "}");
        onQueryField.accept(field);
        setMessage("");
        return true;
    }

    /** Adds the chosen field (ascending) to the sort. */
    void addSort()
    {
        String field = fieldCombo.getText().trim();
        if (field.isEmpty()) {
            setMessage("Choose a field");
            return;
        }
        String s = getSort();
        // Same splicing as addRange: {"a": 1} plus b gives {"a": 1, "b": 1}, and an empty sort
        // starts a new document. Adding the same field twice appends it twice.
        String body = s.isEmpty() ? "" : s.substring(s.indexOf('{') + 1, s.lastIndexOf('}')).trim();
        sortEditor.getText().setText("{" + (body.isEmpty() ? "" : body + ", ") + "\"" + field + "\": 1}");
        onSortField.accept(field);
    }

    /** A value in mongo shell syntax. */
    static String shellValue(Object v)
    {
        if (v instanceof String) {
            // Backslashes are escaped first; otherwise the backslash put before each quote would
            // be doubled too. For example, a"b\ becomes "a\"b\\".
            return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (v instanceof Date) {
            return "ISODate(\"" + ValueUtils.toText(v) + "\")";
        }
        if (v instanceof ObjectId) {
            return "ObjectId(\"" + v + "\")";
        }
        if (v instanceof Long) {
            // NumberLong keeps the value a 64-bit integer in the shell.
            return "NumberLong(" + v + ")";
        }
        if (v instanceof Decimal128) {
            return "NumberDecimal(\"" + v + "\")";
        }
        // Integers, doubles, booleans and null print as the shell reads them; null prints as null.
        return String.valueOf(v);
    }

    private void setMessage(String text)
    {
        messageLabel.setText(text);
        // Lays the panel out again because the wrapped label's height changes with its text.
        layout(true, true);
        // Clearing the message is not reported.
        if (!text.isEmpty()) {
            onMessage.accept(text);
        }
    }

    /** The message. */
    public String getMessage()
    {
        return messageLabel.getText();
    }

    /** Enter in the range: add it and run the query. */
    @Override
    public void onEnter()
    {
        // The query runs only when the range was added.
        if (addRange()) {
            runQuery.run();
        }
    }

    @Override
    public void onValueChanged()
    {
        setMessage("");
    }

    /** Closing the range clears it. */
    @Override
    public void onClose()
    {
        // Clears only the field; the range's values stay.
        fieldCombo.setText("");
    }

    @Override
    public void setActive(boolean active)
    {
        rangeEditor.setEnabled(active);
    }

    /** The query, projection and sort as typed, kept with the Visual Query Builder's state. */
    @Override
    public t3.utils.state.ComponentState getSnapshot() {
        t3.utils.state.ComponentState state = new t3.utils.state.ComponentState() {
            @Override
            public String getType() {
                return "QueryFieldsPanel";
            }

            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public t3.utils.state.Restorable createComponent(t3.utils.state.StateParameters params) {
                return null;
            }
        };
        saveControls(state);
        return state;
    }
}
