/*
 * Remind-later handler for the skip variant of the available dialog. It calls remindMeLater(true)
 * and closes the dialog without setting a return code.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterListener extends SelectionAdapter {

	final UpdateAvailableSkipDialog dialog;

	RemindLaterListener(UpdateAvailableSkipDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
