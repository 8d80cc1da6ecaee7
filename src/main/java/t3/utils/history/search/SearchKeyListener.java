/*
 * Passes every key press it receives to the owning panel's shortcuts, as key code and modifier
 * mask.
 */
package t3.utils.history.search;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyListener extends KeyAdapter {
    final ResultTablePanel owner;

    SearchKeyListener(final ResultTablePanel table) {
        this.owner = table;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        this.owner.shortcuts.handle(e.keyCode, e.stateMask);
    }
}
