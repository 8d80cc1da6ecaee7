/*
 * Handles "update on next start" in the ready dialogs. It schedules the update, calls
 * remindMeOnNextStart(true), sets OK and closes the dialog.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateNextStartListener extends SelectionAdapter {

	final AbstractUpdateReadyDialog dialog;

	UpdateNextStartListener(AbstractUpdateReadyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.scheduleUpdate();
		dialog.updateManager.remindMeOnNextStart(true);
		dialog.setReturnCode(Dialog.OK);
		dialog.close();
	}
}
