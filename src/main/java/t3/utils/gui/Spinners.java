/*
 * Creates busy spinners through the package-private Spinner constructor; each spinner stays hidden
 * until start() is called.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/** Makes busy spinners. */
public final class Spinners {

    private Spinners() {
    }

    public static Spinner create(Composite parent, int style) {
        return new Spinner(parent, style);
    }
}
