/*
 * Routes a pick from the collection combo's list to QueryBuilder.onQueryChanged, so choosing a
 * collection reloads field names just as typing does.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

	final QueryBuilder owner;

	ComboSelectionListener(QueryBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.onQueryChanged();
	}
}
