/*
 * Remind-later handler for the required ready dialog. It shows the reminders left, calls
 * remindMeLater(false), then sets OK and closes the dialog.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class RequiredUpdateRemindLaterListener extends SelectionAdapter {

	final UpdateReadyRequiredDialog dialog;

	RequiredUpdateRemindLaterListener(UpdateReadyRequiredDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The count is taken before remindMeLater runs, hence the minus one: a count of 2 prints
		// "1 more time".
		int times = dialog.updateManager.getRemindMeLaterCount() - 1;
		DialogUtils.showInfo(dialog.getShell(),
				"Remind me later",
				"You can select \"Remind me later\" " + times + " more " +
						(times == 1 ? "time" : "times") +
						" for this version.");
		dialog.updateManager.remindMeLater(false);
		dialog.setReturnCode(Dialog.OK);
		dialog.close();
	}
}
