/*
 * Error dialog with a single OK button, shown when an update download fails. Its two-column layout
 * puts the system error icon in the first column and a message in the second, with a mailto link
 * whose text is Links.supportEmail.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Links;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class UpdateFailedDialog extends Dialog {

	public UpdateFailedDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Update Failed");
	}

	@Override
	protected Control createDialogArea(Composite aparent) {
		Composite parent = (Composite) super.createDialogArea(aparent);
		parent.setLayoutData(GridDataBuilder
				.fillBoth()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		parent.setLayout(GridLayoutBuilder
				.newLayout()
				.numColumns(2)
				.spacing(10, 10)
				.build());

		// The icon comes from the display's system images, so there is no dialog-owned image to
		// dispose.
		Label image = new Label(parent, SWT.NONE);
		image.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
		image.setLayoutData(GridDataBuilder.newData().alignment(SWT.BEGINNING, SWT.CENTER).indent(10, 0).build());

		createLinkArea(parent);

		return parent;
	}

	private void createLinkArea(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		// The href is a mailto address, while the visible link text comes from Links.supportEmail.
		link.setText("The update download has failed. Please try again later.\n\n"
				+ "If the issue persists, please contact us at "
				+ "<a href=\"mailto:support@vendor.example\">" + Links.supportEmail + "</a>.");
		link.setLayoutData(GridDataBuilder
				.newData()
				.grab(true, false)
				.alignment(SWT.CENTER, SWT.CENTER)
				.build());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
	}

}
