/*
 * Switches the owning shell view into or out of raw shell mode each time the control is selected.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleRawShellListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	ToggleRawShellListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.toggleRawShellMode();
	}
}
