/*
 * Forwards a selection of the context menu's comment item to the owning editor dialog, which
 * toggles "//" line comments in its text widget.
 */
package t3.utils.jsonview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentSelectionListener extends SelectionAdapter {
    final EditorMenuListener menuListener;

    CommentSelectionListener(EditorMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.dialog.commentLine();
    }
}
