/*
 * Selection handler that flips the owner's auto-suggest setting through
 * IntelliShellComposite.toggleAutoSuggest, leaving the focus area untouched.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleAutoSuggestListener extends SelectionAdapter {
	final IntelliShellComposite owner;

	ToggleAutoSuggestListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.toggleAutoSuggest();
	}
}
