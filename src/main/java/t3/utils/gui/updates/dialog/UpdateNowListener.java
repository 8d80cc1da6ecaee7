/*
 * Handles "update now" in the ready dialogs after a restart confirmation. If the user declines,
 * nothing happens and the dialog stays open with its return code unchanged.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class UpdateNowListener extends SelectionAdapter {

	final AbstractUpdateReadyDialog dialog;

	UpdateNowListener(AbstractUpdateReadyDialog dialog) {
		this.dialog = dialog;
	}


	public void widgetSelected(SelectionEvent e) {
		if (DialogUtils.confirm(dialog.getShell(),
				"Update now", "Studio 3T will restart. Are you sure you want to proceed?",
				"Update now")) {
			// Runs only after confirmation. It starts the update, sets OK and closes the dialog.
			dialog.updateManager.update();
			dialog.setReturnCode(Dialog.OK);
			dialog.close();
		}
	}
}
