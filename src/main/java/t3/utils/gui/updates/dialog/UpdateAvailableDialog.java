/*
 * A simple dialog with a single OK button. It reports a new release and offers a link to renew the
 * license. The link text includes the version in parentheses when one is given, and LinkListener
 * opens the renewal URL when the link is clicked.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Links;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

public class UpdateAvailableDialog extends Dialog {

	private String version;

	public UpdateAvailableDialog(Shell parentShell, String version) {
		super(parentShell);
		this.version = version;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Update Available");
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
		createLinkArea(parent);
		return parent;
	}

	private void createLinkArea(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		// version must not be null, because isEmpty is called on it. An empty version leaves out
		// the parentheses entirely, and a version "v" inserts "(v) ".
		link.setText("A new version " + (version.isEmpty() ? "" : "(" + version + ") ") + "of Studio 3T has been released.\n\n"
						+ "To continue receiving updates for Studio 3T,\n"
						+ "please renew your license at <a href=\"#internal-link\">" + Links.renewLicenseText + "</a>");
		link.setLayoutData(GridDataBuilder
				.newData()
				.grab(true, false)
				.alignment(SWT.CENTER, SWT.CENTER)
				.build());
		// The href here is not read: the listener always opens Links.renewLicenseUrl.
		link.addSelectionListener(new LinkListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
	}

}
