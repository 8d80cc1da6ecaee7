package t3.utils.gui;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field: a text box showing a hint while empty, with a clear button, that tells its
 * listeners about every change of the search text.
 */
public class SearchBox extends Composite {

    private final Text text;
    /**
     * Copy-on-write, so a listener may add listeners while being notified without breaking the
     * loop.
     */
    private final List<SearchBoxListener> listeners = new CopyOnWriteArrayList<>();

    /** Creates the field with the hint shown while it is empty. */
    public SearchBox(Composite parent, String message) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // setMessage gets an empty string for a null hint; the tooltip is given the message as it
        // is.
        text.setMessage(message != null ? message : "");
        text.setToolTipText(message);
        text.addModifyListener(e -> listeners.forEach(SearchBoxListener::searchChanged));
    }

    /** Adds a listener told about each change of the search text. */
    public void addSearchListener(SearchBoxListener listener) {
        listeners.add(listener);
    }

    /** The search text, or empty when the field is empty. */
    public Optional<String> getSearchText() {
        String value = text.getText();
        // An empty field is reported as an empty Optional, never as an empty string.
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }
}
