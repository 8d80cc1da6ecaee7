package t3.utils.swt;

import org.eclipse.swt.widgets.Control;

/**
 * Static SWT helpers shared by the dialogs and panels.
 */
public final class DialogSizes {

    private DialogSizes() {
    }

    /** Whether the control is disposed or not visible (itself or one of its parents). */
    public static boolean isHidden(Control control) {
        return control == null || control.isDisposed() || !control.isVisible();
    }
}
