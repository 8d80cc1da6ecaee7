package t3.utils.swt;

import org.eclipse.swt.graphics.Color;

/** Gives the colour that marks a tab (of its connection), or null for none. */
@FunctionalInterface
public interface ColorProvider {
    /**
     * Null means the tab gets no colour.
     */
    Color getColor();
}
