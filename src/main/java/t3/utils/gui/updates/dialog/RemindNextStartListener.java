/*
 * Next-start handler for the skip variant of the available dialog. It calls
 * remindMeOnNextStart(true) and closes the dialog without setting a return code.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindNextStartListener extends SelectionAdapter {

	final UpdateAvailableSkipDialog dialog;

	RemindNextStartListener(UpdateAvailableSkipDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeOnNextStart(true);
		dialog.close();
	}
}
