/*
 * Ready dialog for an update that must be installed. Remind-later goes through
 * RequiredUpdateRemindLaterListener, and a shell close listener handles the case where no button
 * set OK. When no reminders are left, the user must update now or the process exits.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.swt.DialogSizes;
import t3.utils.online.updates.UpdateManager;

public class UpdateReadyRequiredDialog extends AbstractUpdateReadyDialog {

	public UpdateReadyRequiredDialog(Shell shell, UpdateManager updateManager, String message) {
		super(shell, updateManager, message);
	}

	@Override
	public void create() {
		super.create();
		Button remindLaterButton = getButton(remindLaterButtonId);
		remindLaterButton.addSelectionListener(new RequiredUpdateRemindLaterListener(this));

		// Closing the dialog without a choice: once no reminders are left, the user must update or quit
		getShell().addListener(SWT.Close, e -> {
			// Only acts when no button has set OK. With reminders left, closing is treated as
			// remindMeOnNextStart(false).
			if (getReturnCode() != Dialog.OK) {
				if (updateManager.getRemindMeLaterCount() <= 0) {
					if (DialogUtils.askYesNo(getShell(), "Please update Studio 3T", "To continue using Studio 3T, you must update to the latest version.\n\n" +
							"Would you like to update now? (If you select \"No\" Studio 3T will exit)")) {
						updateManager.update();
					} else {
						System.exit(0);
					}
				} else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});
		// When the count is 0 or below, remind-later is disabled, leaving update now and update on
		// next start.
		if (updateManager.getRemindMeLaterCount() <= 0) {
			remindLaterButton.setEnabled(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(DialogSizes.scaleWidth(710), DialogSizes.scaleHeight(550));
	}
}
