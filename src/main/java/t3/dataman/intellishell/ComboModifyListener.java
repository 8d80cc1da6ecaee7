/*
 * Routes every text edit in the query builder's collection combo to QueryBuilder.onQueryChanged,
 * which restarts field-name loading.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ComboModifyListener implements ModifyListener {

	final QueryBuilder owner;

	ComboModifyListener(QueryBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void modifyText(ModifyEvent event) {
		owner.onQueryChanged();
	}
}
