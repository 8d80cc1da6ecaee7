/*
 * Runs the whole script when this editor menu entry is chosen, reaching the shell view through the
 * editor menu listener.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The editor menu's Execute Entire Script. */
class ExecuteScriptMenuListener extends SelectionAdapter {
    final EditorMenuListener editorMenu;

    ExecuteScriptMenuListener(EditorMenuListener editorMenu) {
        this.editorMenu = editorMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editorMenu.owner.executeScript();
    }
}
