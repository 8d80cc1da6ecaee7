/*
 * Context-menu Paste: hands the viewer's text widget to the editor's pasteText.
 */
package t3.utils.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu Paste.
 */
class PasteListener extends SelectionAdapter {
    final StyledTextEditor editor;

    PasteListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.pasteText(editor.sourceViewer.getTextWidget());
    }
}
