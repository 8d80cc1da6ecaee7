/*
 * Asks the main window to save the shell view's script to a newly chosen file when this editor
 * menu entry is chosen.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The editor menu's Save Script As. */
class SaveScriptAsMenuListener extends SelectionAdapter {
    final EditorMenuListener editorMenu;

    SaveScriptAsMenuListener(EditorMenuListener editorMenu) {
        this.editorMenu = editorMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editorMenu.owner.appWindow.saveScriptAs(editorMenu.owner);
    }
}
