/*
 * Base for the dialogs that offer an update to download. It adds a bold title header and three
 * buttons to the shared message dialog, but wires only the download button itself. create() calls
 * super.create() first so that JFace has built the button bar, then looks the download button up
 * by id and gives it focus. Subclasses attach their own listeners to the two remind buttons in the
 * same way. The app context is kept for DownloadListener, which passes it to DownloadPreparer
 * before the download starts.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.listeners.updates.AppContext;
import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.online.updates.UpdateManager;

public abstract class AbstractUpdateAvailableDialog extends AbstractUpdateDialog {

	/**
	 * Custom button ids, fetched with getButton only after the button bar exists. Each id must be
	 * created in createButtonsForButtonBar, or getButton returns null in create().
	 */
	protected final int downloadButtonId = 22;
	protected final int remindNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;

	protected AppContext appContext;

	public AbstractUpdateAvailableDialog(Shell shell, UpdateManager updateManager, String message, AppContext appContext) {
		super(shell, updateManager, message);
		this.appContext = appContext;
	}

	@Override
	public void create() {
		super.create();
		getShell().setText("Update Available");
		Button downloadButton = getButton(downloadButtonId);
		downloadButton.addSelectionListener(new DownloadListener(this));
		downloadButton.setFocus();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button order depends on the platform: on Windows the default download button is created
		// first, and elsewhere it is created last so that it ends the row.
		if (Platform.isWindows()) {
			createButton(parent, downloadButtonId, "Download now", true);
			createButton(parent, remindNextStartButtonId, "Remind me on next Studio 3T start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		} else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, remindNextStartButtonId, "Remind me on next Studio 3T start", false);
			createButton(parent, downloadButtonId, "Download now", true);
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
		title.setText("Update Available");
		// Builds a bold copy of the label's current font from its first FontData; the label
		// disposes it with itself.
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
		description.setText("A new version of Studio 3T is ready to be downloaded.");
		description.setLayoutData(GridDataBuilder.newData()
				.grab(true, false)
				.build());
		// The separator is added to parent rather than to the header composite, so it forms its
		// own row below the title and description.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataBuilder.newData().grab(true, false).build());
	}

}
