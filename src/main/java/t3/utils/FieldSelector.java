/*
 * Displays a query's filter, and its sort when one is set, as JSON in a read-only, wrapping,
 * scrollable text that fills its grid cell.
 */
package t3.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.query.model.CollectionQuery;

/**
 * Shows the filter and sort of a query being exported (read only).
 */
public class FieldSelector {

    private final Text text;

    public FieldSelector(Composite parent) {
        text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Replaces the whole text each time; the query and its filter are dereferenced, so they must
     * not be null, while a null sort just omits the Sort line.
     */
    public void setQuery(CollectionQuery query) {
        text.setText("Filter: " + query.getFilter().toJson()
            + (query.getSort() == null ? "" : "\nSort: " + query.getSort().toJson()));
    }
}
