/*
 * Skip handler for the skip variant of the ready dialog. It marks this version as skipped in the
 * update manager, then closes the dialog without setting a return code.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReadySkipListener extends SelectionAdapter {

	final UpdateReadySkipDialog dialog;

	ReadySkipListener(UpdateReadySkipDialog dialog) {
		this.dialog = dialog;
	}


	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.skipThisVersion();
		dialog.close();
	}

}
