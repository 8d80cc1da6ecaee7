/*
 * Context-menu Copy: hands the viewer's text widget to the editor's copySelection.
 */
package t3.utils.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu Copy.
 */
class CopyListener extends SelectionAdapter {
    final StyledTextEditor editor;

    CopyListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.copySelection(editor.sourceViewer.getTextWidget());
    }
}
