/*
 * Save As handler. The top-level tab becomes the focus area, then the application window's
 * saveScriptAs runs with this composite.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class SaveScriptAsListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	SaveScriptAsListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.appWindow.saveScriptAs(owner);
	}
}
