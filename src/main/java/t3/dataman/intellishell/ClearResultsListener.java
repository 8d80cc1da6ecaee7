/*
 * Bridges an SWT selection to the owning IntelliShellComposite. The focus area is updated first,
 * so the owner already points at the top-level tab when clearResultTabs runs.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Sets the focus area, then closes all result tabs.
 */
class ClearResultsListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	ClearResultsListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.clearResultTabs();
	}
}
