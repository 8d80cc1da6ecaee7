/*
 * Remind-later handler for the required download dialog. It tells the user how many reminders
 * remain, then calls remindMeLater(false), sets OK and closes the dialog.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class RequiredRemindLaterListener extends SelectionAdapter {

	final UpdateRequiredDialog dialog;

	RequiredRemindLaterListener(UpdateRequiredDialog dialog) {
		this.dialog = dialog;
	}


	public void widgetSelected(SelectionEvent e) {
		// The count is read before remindMeLater runs, so one is subtracted for the current
		// choice. For example, a count of 2 shows "1 more time" and a count of 3 shows "2 more
		// times".
		int times = dialog.updateManager.getRemindMeLaterCount() - 1;
		DialogUtils.showInfo(dialog.getShell(),
				"Remind me on next Studio 3T start",
				"You can select \"Remind me later\"/\"Remind me on next Studio 3T start\" " + times + " more " +
						(times == 1 ? "time" : "times") +
						" for this version.");
		dialog.updateManager.remindMeLater(false);
		dialog.setReturnCode(Dialog.OK);
		dialog.close();
	}

}
