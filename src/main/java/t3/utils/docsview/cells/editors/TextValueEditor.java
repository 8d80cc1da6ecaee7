package t3.utils.docsview.cells.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.dataman.mongodb.valuerange.ValueUtils;
import t3.utils.document.FieldType;

/**
 * Edits a value of a type as text (numbers, strings, dates, ObjectIds ...).
 */
public class TextValueEditor extends ValueEditor
{
    private final Text text;
    private final FieldType type;

    /** Creates the text value editor. */
    public TextValueEditor(Composite parent, FieldType type)
    {
        super(parent);
        this.type = type;
        text = new Text(this, SWT.BORDER);
    }

    /** The text. */
    public Text getText()
    {
        return text;
    }

    @Override
    public void setValue(Object value)
    {
        // The value shown only reads back the same if toText and convert agree for this type.
        text.setText(ValueUtils.toText(value));
    }

    @Override
    public Object getValue()
    {
        // Converts the typed text from STRING to the editor's type on every call.
        return ValueUtils.convert(FieldType.STRING, text.getText(), type);
    }
}
