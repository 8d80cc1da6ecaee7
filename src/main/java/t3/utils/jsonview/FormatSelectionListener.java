/*
 * Forwards a selection of the context menu's Format Code item to the owning editor dialog, which
 * reformats the JSON only if it validates.
 */
package t3.utils.jsonview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatSelectionListener extends SelectionAdapter {
    final EditorMenuListener menuListener;

    FormatSelectionListener(EditorMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.dialog.formatText();
    }
}
