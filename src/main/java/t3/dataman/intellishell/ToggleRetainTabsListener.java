/*
 * Selection handler that flips the owner's retain-tabs setting through
 * IntelliShellComposite.toggleRetainTabs, leaving the focus area untouched.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleRetainTabsListener extends SelectionAdapter {
	final IntelliShellComposite owner;

	ToggleRetainTabsListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.toggleRetainTabs();
	}
}
