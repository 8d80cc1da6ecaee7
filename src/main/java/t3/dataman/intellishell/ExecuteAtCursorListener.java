/*
 * Selection handler that records the top-level tab as the focus area on IntelliShellComposite,
 * then runs the statement under the editor cursor through executeAtCursor.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class ExecuteAtCursorListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	ExecuteAtCursorListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.executeAtCursor();
	}
}
