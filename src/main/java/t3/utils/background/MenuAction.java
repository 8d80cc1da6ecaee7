/*
 * Adapts a Runnable into an SWT selection listener, so selecting the menu item runs it.
 */
package t3.utils.background;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuAction extends SelectionAdapter {
	final Runnable action;
	final Operation owner;

	MenuAction(Operation owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
