/*
 * Selection handler that shows or hides the query builder through
 * IntelliShellComposite.toggleQueryBuilder, leaving the focus area untouched.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleQueryBuilderListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	ToggleQueryBuilderListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.toggleQueryBuilder();
	}
}
