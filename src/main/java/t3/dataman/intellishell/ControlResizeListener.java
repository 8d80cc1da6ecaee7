/*
 * Reports each resize of the watched control to IntelliShellComposite.notifyStateChanged, so size
 * changes go through the owner's state-change handling.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ControlResizeListener extends ControlAdapter {

	final IntelliShellComposite owner;

	ControlResizeListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void controlResized(ControlEvent event) {
		owner.notifyStateChanged();
	}
}
