/*
 * Asks the main window to save the shell view's script to its file, prompting for one if it has
 * none yet.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The editor menu's Save Script. */
class SaveScriptMenuListener extends SelectionAdapter {
    final EditorMenuListener editorMenu;

    SaveScriptMenuListener(EditorMenuListener editorMenu) {
        this.editorMenu = editorMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editorMenu.owner.appWindow.saveScript(editorMenu.owner);
    }
}
