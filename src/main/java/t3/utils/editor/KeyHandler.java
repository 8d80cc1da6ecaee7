package t3.utils.editor;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Passes the editor's key presses to its key bindings.
 */
class KeyHandler extends KeyAdapter {
    final StyledTextEditor editor;

    KeyHandler(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Every key press goes to the editor. This handler filters nothing.
        editor.handleKeyPressed(e);
    }
}
