/*
 * Context-menu action that opens the content-assist proposal list of the editor's source viewer.
 */
package t3.utils.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Context menu Open Auto-Completion.
 */
class AutoCompleteListener extends SelectionAdapter {
    final StyledTextEditor editor;

    AutoCompleteListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The check lets the item do nothing when the viewer cannot open proposals at this moment.
        if (editor.sourceViewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
            editor.sourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
        }
    }
}
