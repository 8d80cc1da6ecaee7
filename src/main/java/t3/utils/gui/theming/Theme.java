package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.Colors;

/**
 * Named theme colours; a key without a theme value gets the given default.
 */
public final class Theme {
    private Theme() {
    }

    /** The theme colour of the key, or the default RGB. */
    public static Color get(String key, RGB defaultValue) {
        return Colors.getColor(defaultValue);
    }

    /** The theme colour of the key, or the default colour. */
    public static Color get(String key, Color defaultValue) {
        return defaultValue;
    }
}
