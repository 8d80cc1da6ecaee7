/*
 * Context-menu Select All: selects the whole text, then runs the editor's select-all callback when
 * one is set.
 */
package t3.utils.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu Select All; runs the editor's select-all callback like Ctrl+A.
 */
class SelectAllListener extends SelectionAdapter {
    final StyledTextEditor editor;

    SelectAllListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.sourceViewer.getTextWidget().selectAll();
        // The callback is optional, so a null value means only the selection changes.
        if (editor.selectAllCallback != null) {
            editor.selectAllCallback.run();
        }
    }
}
