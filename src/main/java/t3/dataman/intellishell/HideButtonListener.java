/*
 * Handles the query builder's Hide button by running the hideCallback that QueryBuilder.create
 * received; the hiding itself is up to that callback.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideButtonListener extends SelectionAdapter {

	final QueryBuilder owner;

	HideButtonListener(QueryBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.hideCallback.run();
	}
}
