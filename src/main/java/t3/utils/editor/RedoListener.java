/*
 * Context-menu Redo: calls the editor's redo when the item is chosen.
 */
package t3.utils.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu Redo.
 */
class RedoListener extends SelectionAdapter {
    final StyledTextEditor editor;

    RedoListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.redo();
    }
}
