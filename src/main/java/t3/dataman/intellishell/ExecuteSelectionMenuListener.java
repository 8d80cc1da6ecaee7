/*
 * Runs the selected text when this editor menu entry is chosen, reaching the shell view through
 * the editor menu listener.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The editor menu's Execute Selection. */
class ExecuteSelectionMenuListener extends SelectionAdapter {
    final EditorMenuListener editorMenu;

    ExecuteSelectionMenuListener(EditorMenuListener editorMenu) {
        this.editorMenu = editorMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editorMenu.owner.executeSelection();
    }
}
