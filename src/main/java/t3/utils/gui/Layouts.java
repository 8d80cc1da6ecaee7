package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Shorthands for the layouts the panels use.
 */
public final class Layouts {

    private Layouts() {
    }

    /** A grid layout with the given number of columns and no margins. */
    public static GridLayout grid(int columns) {
        // Columns of unequal width, and no margins so that nested panels line up with their
        // parent's edges.
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }
}
