/*
 * Skippable variant of the ready dialog. It adds a fourth "Skip this version" button and wires
 * skip and remind-later to listeners that call the update manager and close the dialog.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.swt.DialogSizes;
import t3.utils.online.updates.UpdateManager;

public class UpdateReadySkipDialog extends AbstractUpdateReadyDialog {

	private final int skipButtonId = 25;

	public UpdateReadySkipDialog(Shell shell, UpdateManager updateManager, String message) {
		super(shell, updateManager, message);
	}

	@Override
	public void create() {
		super.create();

		Button remindLaterButton = getButton(remindLaterButtonId);
		remindLaterButton.addSelectionListener(new ReadyRemindLaterListener(this));

		Button skipButton = getButton(skipButtonId);
		skipButton.addSelectionListener(new ReadySkipListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The skip button is placed after the parent's three buttons on Windows and before them
		// elsewhere, which mirrors the parent's ordering.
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
		// Base size scaled through DialogSizes, wide enough for four buttons in one row.
		return new Point(DialogSizes.scaleWidth(950), DialogSizes.scaleHeight(550));
	}

}
