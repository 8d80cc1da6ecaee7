/*
 * Clears the shared static script history after the user confirms; declining leaves it untouched.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;
import t3.utils.gui.dialogs.DialogUtils;

class ClearHistoryListener extends SelectionAdapter {

    final IntelliShellComposite owner;

    ClearHistoryListener(IntelliShellComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // This is set before the dialog, so the focus area changes even when the user cancels.
        owner.focusArea = FocusArea.TOP_LEVEL_TAB;
        if (!DialogUtils.confirm(owner.getShell(), "Are you sure?", "Do you really want to clear all of your script history?"))
            return;
        IntelliShellComposite.scriptHistory.clear();
    }
} // ClearHistoryListener
