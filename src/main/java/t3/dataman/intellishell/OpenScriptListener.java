/*
 * Toolbar handler that records the top-level tab as the focus area, then lets the application
 * window run its open-script flow for this IntelliShellComposite.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class OpenScriptListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	OpenScriptListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.appWindow.openScript(owner);
	}
}
