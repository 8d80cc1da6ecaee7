/*
 * Available dialog for an update that must be downloaded. Both remind buttons go through listeners
 * that show the remaining reminder count and set OK. A shell close listener acts when no button
 * has set OK: once no reminders remain, the user either starts the download or the process exits.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.updates.AppContext;
import t3.dataman.listeners.updates.DownloadPreparer;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.swt.DialogSizes;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;

public class UpdateRequiredDialog extends AbstractUpdateAvailableDialog {

	public UpdateRequiredDialog(Shell shell, UpdateManager updateManager, String message, AppContext appContext) {
		super(shell, updateManager, message, appContext);
	}

	@Override
	public void create() {
		super.create();
		Button remindNextStartButton = getButton(remindNextStartButtonId);
		Button remindLaterButton = getButton(remindLaterButtonId);

		remindNextStartButton.addSelectionListener(new RequiredRemindNextStartListener(this));
		remindLaterButton.addSelectionListener(new RequiredRemindLaterListener(this));

		// Closing the dialog without a choice: once no reminders are left, the user must download or quit
		getShell().addListener(SWT.Close, e -> {
			// When reminders remain, closing becomes remindMeOnNextStart(false). At zero or below,
			// "Yes" prepares and starts the download, and "No" exits with status 0.
			if (getReturnCode() != Dialog.OK) {
				if (updateManager.getRemindMeLaterCount() <= 0) {
					if (DialogUtils.askYesNo(getShell(), "Please update Studio 3T", "To continue using Studio 3T, you must update to the latest version.\n\n" +
							"Would you like to download the update now? (If you select \"No\" Studio 3T will exit)")) {
						DownloadPreparer.prepare(appContext);
						updateManager.downloadUpdates("743", new String[] { "-q" }, false, UpdateTrigger.MANUAL);
					} else {
						System.exit(0);
					}
				} else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});
		// With no reminders left, both remind buttons are disabled, so only the download button
		// can be used.
		if (updateManager.getRemindMeLaterCount() <= 0) {
			remindNextStartButton.setEnabled(false);
			remindLaterButton.setEnabled(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(DialogSizes.scaleWidth(800), DialogSizes.scaleHeight(550));
	}

}
