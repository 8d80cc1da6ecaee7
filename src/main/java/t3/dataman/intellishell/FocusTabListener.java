/*
 * Focus handler that marks the top-level tab as the owner's focus area whenever the watched
 * control gains keyboard focus; it triggers nothing else.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class FocusTabListener extends FocusAdapter {

	final IntelliShellComposite owner;

	FocusTabListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
	}
}
