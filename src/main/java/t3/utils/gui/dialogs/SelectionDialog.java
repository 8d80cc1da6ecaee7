package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog in which the user picks some items; open() answers 0 when confirmed, and
 * getSelection() gives the items picked.
 */
public abstract class SelectionDialog<T> extends Dialog
{
    /**
     * Subclasses fill this list; getSelection returns this same instance, not a copy, so callers
     * see later changes.
     */
    protected final List<T> selection = new ArrayList<>();

    /** Creates the selection dialog. */
    protected SelectionDialog(Shell parent)
    {
        super(parent);
    }

    /** The items picked (empty when cancelled). */
    public List<T> getSelection()
    {
        return selection;
    }
}
