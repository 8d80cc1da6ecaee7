package t3.utils.docsview.cells.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.mongodb.valuerange.ValueUtils;
import t3.utils.document.FieldType;

/**
 * Edits a value by choosing among options (read-only), or typing with the options proposed.
 */
public class ChoiceValueEditor extends ValueEditor
{
    private final Combo combo;
    private final FieldType type;

    /** Creates the choice value editor. */
    public ChoiceValueEditor(Composite parent, FieldType type, String[] options, boolean readOnly)
    {
        super(parent);
        this.type = type;
        // Read-only keeps the text to the listed items. Otherwise any text can be typed, so
        // getValue must convert free input.
        combo = new Combo(this, SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN));
        combo.setItems(options);
    }

    /** The combo. */
    public Combo getCombo()
    {
        return combo;
    }

    /** Tells the listener each change of the choice. */
    public void addModifyListener(ModifyListener listener)
    {
        combo.addModifyListener(listener);
    }

    @Override
    public void setValue(Object value)
    {
        combo.setText(ValueUtils.toText(value));
    }

    @Override
    public Object getValue()
    {
        // Converts the current combo text from STRING to the editor's type on every call. Per
        // ValueEditor, text that does not convert gives null.
        return ValueUtils.convert(FieldType.STRING, combo.getText(), type);
    }
}
