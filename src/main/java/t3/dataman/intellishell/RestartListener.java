/*
 * Restarts the owner's shell on selection, but only while restartState is RESTART; with NONE or
 * null the click does nothing.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RestartListener extends SelectionAdapter {

    final IntelliShellComposite owner;

    RestartListener(IntelliShellComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if (RestartState.RESTART.equals(owner.restartState))
            owner.restartShell();
    }
} // RestartListener
