/*
 * Shows a popup with the value stored for the word under the mouse pointer. The word is found
 * around the hovered offset and looked up in the editor's attributes map. The popup shell lives in
 * the editor's popupShell field and is reused across hovers. Leaving the text hides it again.
 */
package t3.utils.editor;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Hovering over a word that has an entry in the editor's attributes shows that entry in a popup.
 */
class AttributeHoverListener extends MouseTrackAdapter {
    final StyledTextEditor editor;

    AttributeHoverListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        Map attributes = editor.getAttributes();
        StyledText text = editor.sourceViewer.getTextWidget();
        int offset = text.getOffsetAtPoint(new Point(e.x, e.y));
        // getOffsetAtPoint gives -1 when the pointer is not over a character, and a null map means
        // there is nothing to look up.
        if (attributes == null || offset < 0) {
            return;
        }
        String all = text.getText();
        int start = offset;
        int end = offset;
        // Widens from the offset in both directions over identifier characters. For example,
        // hovering over the 'b' of "x = abc;" moves start to the 'a' and end past the 'c', so the
        // key is "abc".
        while (start > 0 && Character.isJavaIdentifierPart(all.charAt(start - 1))) {
            start--;
        }
        while (end < all.length() && Character.isJavaIdentifierPart(all.charAt(end))) {
            end++;
        }
        Object value = attributes.get(all.substring(start, end));
        if (value == null) {
            return;
        }
        // The shell is built once and rebuilt only after disposal. Its single child is the label
        // made here, which is why getChildren()[0] below can be cast to Label.
        if (editor.popupShell == null || editor.popupShell.isDisposed()) {
            editor.popupShell = new Shell(text.getShell(), SWT.TOOL | SWT.ON_TOP);
            editor.popupShell.setLayout(new FillLayout());
            new Label(editor.popupShell, SWT.NONE);
        }
        ((Label) editor.popupShell.getChildren()[0]).setText(String.valueOf(value));
        editor.popupShell.pack();
        // Placed one line height below the pointer, so it does not cover the hovered word.
        editor.popupShell.setLocation(text.toDisplay(e.x, e.y + text.getLineHeight()));
        editor.popupShell.setVisible(true);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        editor.hidePopup();
    }
}
