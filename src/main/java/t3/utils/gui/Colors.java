package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour helpers: colours from components or {@link RGB}, clamped adjustments and darkening.
 * Colours are shared, one per RGB value, for the whole run.
 */
public final class Colors {

    /**
     * One Color per RGB value, never disposed here, so callers must not dispose what they get.
     */
    private static final Map<RGB, Color> COLORS = new HashMap<>();

    private Colors() {
    }

    /** The colour of the given red, green and blue components (0-255). */
    public static Color rgb(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    /** Like {@link #rgb(int, int, int)} with each component clamped to 0-255 first. */
    public static Color rgbAdjusted(int red, int green, int blue) {
        return rgb(clamp(red), clamp(green), clamp(blue));
    }

    /** The shared colour of the RGB value, made once and kept for the run. */
    public static synchronized Color getColor(RGB rgb) {
        // Synchronized because a plain HashMap cannot take concurrent computeIfAbsent calls.
        return COLORS.computeIfAbsent(rgb, Color::new);
    }

    /** The colour with each component shifted by the amount (negative darkens), clamped. */
    public static Color darken(Color color, int amount) {
        // Example: (20, 100, 250) darkened by -40 gives (0, 60, 210), with red clamped at 0.
        return rgbAdjusted(color.getRed() + amount, color.getGreen() + amount, color.getBlue() + amount);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
