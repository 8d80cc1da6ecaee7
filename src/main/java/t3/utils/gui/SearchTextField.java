package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The name the bookmark tab uses for {@link SearchBox}.
 */
public class SearchTextField extends SearchBox {

    /** Creates the field with the hint (also its tool tip) shown while it is empty. */
    public SearchTextField(Composite parent, String tooltipText) {
        super(parent, tooltipText);
    }

    /** Same as {@link #addSearchListener(SearchBoxListener)}. */
    public void addTextChangeListener(TextChangeListener listener) {
        addSearchListener(listener);
    }
}
