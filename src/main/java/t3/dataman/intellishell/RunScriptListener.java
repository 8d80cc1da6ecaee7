/*
 * Run button handler. It records the top-level tab as the owner's focus area, then runs the whole
 * script through IntelliShellComposite.executeScript.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class RunScriptListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	RunScriptListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.executeScript();
	}
}
