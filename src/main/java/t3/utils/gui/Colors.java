package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Shared colours, created once per RGB value and kept for the life of the program.
 */
public final class Colors {
    private static final Map<RGB, Color> COLORS = new HashMap<>();

    private Colors() {
    }

    /** The shared colour of the given RGB value. */
    public static synchronized Color getColor(RGB rgb) {
        return COLORS.computeIfAbsent(rgb, Color::new);
    }

    /** The colour with each channel moved by delta (negative is darker), kept within 0..255. */
    public static Color darken(Color color, int delta) {
        return getColor(new RGB(clamp(color.getRed() + delta), clamp(color.getGreen() + delta),
                clamp(color.getBlue() + delta)));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
