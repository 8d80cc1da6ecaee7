/*
 * Base for the dialogs shown when an update is ready to install. It adds a bold title header and
 * three buttons to the shared message dialog. create() calls super.create() first so the buttons
 * exist, then attaches UpdateNowListener and UpdateNextStartListener and focuses the update-now
 * button. The remind-later button is left to subclasses, and the required and skip variants each
 * attach their own listener to it.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.online.updates.UpdateManager;

public abstract class AbstractUpdateReadyDialog extends AbstractUpdateDialog {

	/**
	 * These are the same numeric ids as the available dialog's buttons. The skip subclass adds id
	 * 25, so no id may repeat within one dialog.
	 */
	protected final int updateNowButtonId = 22;
	protected final int updateNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;

	public AbstractUpdateReadyDialog(Shell shell, UpdateManager updateManager, String message) {
		super(shell, updateManager, message);
	}

	@Override
	public void create() {
		super.create();
		getShell().setText("Update Ready");
		Button updateNowButton = getButton(updateNowButtonId);
		updateNowButton.addSelectionListener(new UpdateNowListener(this));
		updateNowButton.setFocus();

		Button updateNextStartButton = getButton(updateNextStartButtonId);
		updateNextStartButton.addSelectionListener(new UpdateNextStartListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows the default update-now button comes first; elsewhere the order is reversed so
		// that it ends the row.
		if (Platform.isWindows()) {
			createButton(parent, updateNowButtonId, "Update now", true);
			createButton(parent, updateNextStartButtonId, "Update on next Studio 3T start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		} else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, updateNextStartButtonId, "Update on next Studio 3T start", false);
			createButton(parent, updateNowButtonId, "Update now", true);
		}
	}

	@Override
	protected void createHeader(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder
				.newLayout()
				.numColumns(1)
				.margins(0, 0, 0, 10)
				.build());

		Label title = new Label(composite, SWT.NONE);
		title.setText("Update Ready");
		// Bold copy of the label's first FontData; the label disposes it with itself.
		Font boldFont = new Font(title.getFont().getDevice(),
				title.getFont().getFontData()[0].getName(),
				title.getFont().getFontData()[0].getHeight(),
				SWT.BOLD
		);
		title.setFont(boldFont);
		title.addDisposeListener(event -> boldFont.dispose());
		title.setLayoutData(GridDataBuilder.newData()
				.grab(true, false)
				.build());

		Label description = new Label(composite, SWT.NONE);
		description.setText("A new version of Studio 3T is ready to be installed.");
		description.setLayoutData(GridDataBuilder.newData()
				.grab(true, false)
				.build());
		// Added to parent, not to the header composite, so the separator is its own row under the
		// header.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataBuilder.newData().grab(true, false).build());
	}
}
