package t3.utils.swt;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Factories of the standard widgets, each creating a widget with the application's styles.
 */
public final class WidgetFactories {

    /** Creates widgets of one kind on a parent. */
    public interface Factory {
        /** Creates the widget on the given parent. */
        Widget create(Composite parent);
    }

    /** A single-selection tree with a border that scrolls both ways. */
    public static final Factory treeFactory = of(parent -> new Tree(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL));

    private WidgetFactories() {
    }

    private static Factory of(Function<Composite, Widget> f) {
        return f::apply;
    }
}
