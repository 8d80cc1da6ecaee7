/*
 * Skippable variant of the available dialog. It adds a fourth "Skip this version" button and wires
 * the skip and both remind buttons to listeners that update the manager and close the dialog.
 * create() must run after super.create(), which builds all four buttons and wires the download
 * button.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.updates.AppContext;
import t3.utils.Platform;
import t3.utils.swt.DialogSizes;
import t3.utils.online.updates.UpdateManager;

public class UpdateAvailableSkipDialog extends AbstractUpdateAvailableDialog {

	private final int skipButtonId = 25;

	public UpdateAvailableSkipDialog(Shell shell, UpdateManager updateManager, String message, AppContext appContext) {
		super(shell, updateManager, message, appContext);
	}

	@Override
	public void create() {
		super.create();
		Button remindNextStartButton = getButton(remindNextStartButtonId);
		Button remindLaterButton = getButton(remindLaterButtonId);
		Button skipButton = getButton(skipButtonId);

		skipButton.addSelectionListener(new SkipVersionListener(this));
		remindNextStartButton.addSelectionListener(new RemindNextStartListener(this));
		remindLaterButton.addSelectionListener(new RemindLaterListener(this));

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The parent creates its three buttons, and the skip button is placed after them on
		// Windows and before them elsewhere. This keeps the default button at the same end as in
		// the parent's order.
		if (Platform.isWindows()) {
			super.createButtonsForButtonBar(parent);
			createButton(parent, skipButtonId, "Skip this version", false);
		} else {
			createButton(parent, skipButtonId, "Skip this version", false);
			super.createButtonsForButtonBar(parent);
		}
	}


	@Override
	protected Point getInitialSize() {
		// Fixed base size passed through DialogSizes scaling. This variant lays out four buttons
		// in one row.
		return new Point(DialogSizes.scaleWidth(1050), DialogSizes.scaleHeight(550));
	}

}
