package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.Colors;

/**
 * A colour theme: whether it is dark, the folder of its images, and the named colours callers
 * look up (e.g. "links", "editor.line-highlight"). The built-in themes define no colours of their
 * own, so each lookup gives the default the caller passes.
 */
public final class Theme {

    private final boolean dark;

    Theme(boolean dark) {
        this.dark = dark;
    }

    /** Whether this is a dark theme. */
    public boolean isDark() {
        return dark;
    }

    /** Class path folder of this theme's images, ending in a slash. */
    public String getImageDirectory() {
        // The trailing slash lets callers append a file name directly.
        return dark ? "/images/dark/" : "/images/light/";
    }

    /** The named colour of the current theme, or the default. */
    public static Color get(String name, Color defaultColor) {
        // The name is not consulted; the given default object itself is returned.
        return defaultColor;
    }

    /** The named colour of the current theme, or the default. */
    public static Color get(String name, RGB defaultColor) {
        // The name is not consulted here either; the RGB is turned into a Color by
        // Colors.getColor.
        return Colors.getColor(defaultColor);
    }

    /** Same as {@link #get(String, Color)}. */
    public static Color getColor(String name, Color defaultColor) {
        return get(name, defaultColor);
    }
}
