package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles whether result tabs are retained.
 */
class ToggleViewListener extends SelectionAdapter {
	final IntelliShellComposite owner;

	ToggleViewListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.toggleRetainTabs();
	}
}
