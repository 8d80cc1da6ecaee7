package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Factories of the common input widgets with the styles used across the dialogs.
 */
public final class WidgetFactories {

    /** Creates one kind of widget on a parent. */
    @FunctionalInterface
    public interface WidgetFactory<T extends Control> {
        /** Creates the widget on the given parent. */
        T create(Composite parent);
    }

    /** An editable drop-down combo. */
    public static final WidgetFactory<Combo> COMBO = parent -> new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);

    /** A single-line bordered text field. */
    public static final WidgetFactory<Text> TEXT = parent -> new Text(parent, SWT.SINGLE | SWT.BORDER);

    /** A bordered table with full-row, multiple selection and visible header. */
    public static final WidgetFactory<Table> TABLE = parent -> {
        // Tables from this factory allow several selected rows and scroll both ways; readers of
        // the selection must expect more than one item.
        Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        // Only the header is switched on; the columns are left to the caller.
        table.setHeaderVisible(true);
        return table;
    };

    /** A bordered tree with full-row, multiple selection. */
    public static final WidgetFactory<Tree> TREE = parent -> new Tree(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

    /** A bordered single-selection tree. */
    public static final WidgetFactory<Tree> treeFactory = parent -> new Tree(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

    private WidgetFactories() {
    }
}
