/*
 * Opens the menu given at construction whenever the listened widget reports a selection, such as a
 * button click.
 */
package t3.dataman.mongodb.valuerange;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

class MenuOpenListener extends SelectionAdapter 
{
	final Menu menu;
	final ValueEditorBase owner;

	MenuOpenListener(ValueEditorBase owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		// The event's details are not read, so any selection opens the menu.
		menu.setVisible(true);
	}
}
