/*
 * Remind-later handler for the skip variant of the ready dialog. It calls remindMeLater(true) and
 * then closes the dialog without setting a return code.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReadyRemindLaterListener extends SelectionAdapter {

	final UpdateReadySkipDialog dialog;

	ReadyRemindLaterListener(UpdateReadySkipDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
