/*
 * Next-start handler for the required download dialog. It reports the reminders left, then calls
 * remindMeOnNextStart(false), sets OK so the close handler stays quiet, and closes.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class RequiredRemindNextStartListener extends SelectionAdapter {

	final UpdateRequiredDialog dialog;

	RequiredRemindNextStartListener(UpdateRequiredDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// One is subtracted for this choice, because the count is read before remindMeOnNextStart
		// runs: a count of 3 gives "2 more times".
		int times = dialog.updateManager.getRemindMeLaterCount() - 1;
		DialogUtils.showInfo(dialog.getShell(),
				"Remind me on next Studio 3T start",
				"You can select \"Remind me later\"/\"Remind me on next Studio 3T start\" " + times + " more " +
						(times == 1 ? "time" : "times") +
						" for this version.");
		dialog.updateManager.remindMeOnNextStart(false);
		dialog.setReturnCode(Dialog.OK);
		dialog.close();
	}
}
