/*
 * Highlights the brackets matching the caret while the editor has focus, and clears those
 * highlights when focus leaves.
 */
package t3.utils.editor;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Shows the bracket highlight only while the editor has the focus.
 */
class FocusHandler implements FocusListener {
    final StyledTextEditor editor;

    FocusHandler(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Uses the current caret offset, so the highlight reflects where the caret was left before
        // focus moved away.
        editor.highlightMatchingBrackets(editor.sourceViewer.getTextWidget().getCaretOffset());
    }

    @Override
    public void focusLost(FocusEvent e) {
        editor.clearBracketHighlights();
    }
}
