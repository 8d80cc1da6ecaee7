/*
 * Context menu form of the open action. It passes the owner, reached through EditorMenuListener,
 * to appWindow.openScript and leaves the focus area unchanged.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenScriptMenuListener extends SelectionAdapter {
	final EditorMenuListener editorMenu;

	OpenScriptMenuListener(EditorMenuListener editorMenu) {
		this.editorMenu = editorMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		editorMenu.owner.appWindow.openScript(editorMenu.owner);
	}
}
