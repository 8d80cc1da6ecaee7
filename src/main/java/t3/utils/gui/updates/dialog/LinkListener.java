/*
 * Opens the renew-license URL from Links with the system's default handler whenever the link is
 * selected, whatever href the clicked anchor has.
 */
package t3.utils.gui.updates.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Links;

class LinkListener extends SelectionAdapter {

	final UpdateAvailableDialog dialog;

	LinkListener(UpdateAvailableDialog dialog) {
		this.dialog = dialog;
	}


	public void widgetSelected(SelectionEvent e) {
		Program.launch(Links.renewLicenseUrl.getUrl());
	}

}
