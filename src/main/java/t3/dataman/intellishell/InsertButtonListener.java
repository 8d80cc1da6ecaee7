/*
 * Handles the query builder's Insert button by calling insertQuery, which builds a find() call and
 * passes it to the query inserter.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertButtonListener extends SelectionAdapter {

	final QueryBuilder owner;

	InsertButtonListener(QueryBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.insertQuery();
	}
}
