/*
 * Opens the owner's script history on any selection. This is the same call the history drop-down
 * makes when its main part is clicked.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowScriptHistoryListener extends SelectionAdapter {

    final IntelliShellComposite owner;

    ShowScriptHistoryListener(IntelliShellComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.showScriptHistory();
    }
} // ShowScriptHistoryListener
