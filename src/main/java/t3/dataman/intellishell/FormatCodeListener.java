/*
 * Editor context menu action. It reaches the IntelliShellComposite through the EditorMenuListener
 * that created it and asks it to format the script.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatCodeListener extends SelectionAdapter {
	final EditorMenuListener editorMenu;

	FormatCodeListener(EditorMenuListener editorMenu) {
		this.editorMenu = editorMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		editorMenu.owner.formatScript();
	}
}
