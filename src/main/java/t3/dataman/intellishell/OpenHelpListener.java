/*
 * Marks the top-level tab as the focus area, then asks SWT's Program.launch to open the
 * IntelliShell help address from Links with the desktop's default handler.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Links;
import t3.utils.gui.FocusArea;

class OpenHelpListener extends SelectionAdapter {

	final IntelliShellComposite owner;

	OpenHelpListener(IntelliShellComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		Program.launch(Links.INTELLISHELL_HELP.getUrl());
	}
}
