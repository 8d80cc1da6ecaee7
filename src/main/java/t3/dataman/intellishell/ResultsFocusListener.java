/*
 * Marks the results tab as the owner's focus area whenever the watched control gains focus; losing
 * focus changes nothing.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class ResultsFocusListener extends FocusAdapter {

    final IntelliShellComposite owner;

    ResultsFocusListener(IntelliShellComposite owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent fe) {
        owner.focusArea = FocusArea.RESULTS_TAB;
    }
} // ResultsFocusListener
