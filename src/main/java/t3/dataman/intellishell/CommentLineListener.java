/*
 * Editor context menu action. It reaches the IntelliShellComposite through the EditorMenuListener
 * that built it and calls toggleComment there.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentLineListener extends SelectionAdapter {
	final EditorMenuListener editorMenu;

	CommentLineListener(EditorMenuListener editorMenu) {
		this.editorMenu = editorMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		editorMenu.owner.toggleComment();
	}
}
