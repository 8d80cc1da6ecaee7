/*
 * Skip handler for the skip variant of the available dialog. It marks this version as skipped and
 * closes the dialog without setting a return code.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipVersionListener extends SelectionAdapter {

	final UpdateAvailableSkipDialog dialog;

	SkipVersionListener(UpdateAvailableSkipDialog dialog) {
		this.dialog = dialog;
	}


	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.skipThisVersion();
		dialog.close();
	}
}
