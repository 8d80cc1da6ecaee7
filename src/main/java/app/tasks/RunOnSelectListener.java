package app.tasks;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Runs the action when the button is selected, then refreshes the button text and the layout of the parent composite.
 */
class RunOnSelectListener extends SelectionAdapter {

    /**
     * Runs the action first and then reads the supplier, so the button text reflects any state the
     * action changed; layout then fits the new text width.
     */
    final Runnable action;
    final Button button;
    final Supplier<String> buttonText;
    final Composite parentComposite;

    RunOnSelectListener(Runnable action, Button button, Supplier<String> buttonText, Composite parentComposite) {
        this.action = action;
        this.button = button;
        this.buttonText = buttonText;
        this.parentComposite = parentComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
        button.setText(buttonText.get());
        parentComposite.layout();
    }
}
