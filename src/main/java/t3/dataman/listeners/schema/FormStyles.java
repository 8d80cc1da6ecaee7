package t3.dataman.listeners.schema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The look of the data masking form's labels and inputs.
 */
public final class FormStyles {

    private FormStyles() {
    }

    /** A form label: left aligned, vertically centred. */
    public static void styleLabel(Label label) {
        // No grab, so the label column stays as wide as its widest label.
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    /** A form input: fills the row's width. */
    public static void styleControl(Control control) {
        // Grabs spare width, so inputs grow with the window while labels keep their size.
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
