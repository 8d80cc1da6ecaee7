package t3.utils.docsview.cells.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor of one typed value.
 */
public abstract class ValueEditor extends Composite
{
    /**
     * Kept apart from the shown value so the start value is still known after edits. setValue
     * never changes it.
     */
    private Object initialValue;

    /** Creates the value editor. */
    protected ValueEditor(Composite parent)
    {
        super(parent, SWT.NONE);
        // FillLayout makes a subclass's single child widget fill the whole editor.
        setLayout(new FillLayout());
    }

    /** Shows the value. */
    public abstract void setValue(Object value);

    /** The value typed, as the editor's type, or null when the input does not convert. */
    public abstract Object getValue();

    /** Remembers the value the editor started with. */
    public void setInitialValue(Object value)
    {
        initialValue = value;
    }

    /** The initial value. */
    public Object getInitialValue()
    {
        return initialValue;
    }
}
