/*
 * Handles the download button. It runs DownloadPreparer with the dialog's app context, starts the
 * download through the update manager, and then sets OK and closes the dialog. The required
 * dialog's close handler checks for that OK code.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.listeners.updates.DownloadPreparer;
import t3.utils.online.updates.UpdateTrigger;

class DownloadListener extends SelectionAdapter {

	final AbstractUpdateAvailableDialog dialog;

	DownloadListener(AbstractUpdateAvailableDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		DownloadPreparer.prepare(dialog.appContext);
		dialog.updateManager.downloadUpdates("743", new String[] { "-q", "-Dinstall4j.keepLog=true" }, false, UpdateTrigger.MANUAL);
		dialog.setReturnCode(Dialog.OK);
		dialog.close();
	}
}
