/*
 * Context-menu Cut: hands the viewer's text widget to the editor's cut method.
 */
package t3.utils.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu Cut.
 */
class CutListener extends SelectionAdapter {
    final StyledTextEditor editor;

    CutListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.cut(editor.sourceViewer.getTextWidget());
    }
}
