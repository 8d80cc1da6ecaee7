/*
 * A checkbox listener that copies the button's checked state into the tree page's shared wizard
 * state on every selection, so the rescan flag follows the box.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class TreeRescanListener extends SelectionAdapter {

    final Button rescanButton;
    final ConnectionTreePage page;

    TreeRescanListener(ConnectionTreePage page, Button rescanButton) {
        this.page = page;
        this.rescanButton = rescanButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.wizardData.rescan = rescanButton.getSelection();
    }
}
