package t3.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour helpers: colours from components or {@link RGB}, clamped adjustments and darkening.
 * SWT colours made from RGB values hold no system resources, so nothing needs disposing.
 */
public final class Colors {

    private Colors() {
    }

    /** The colour of the given red, green and blue components (0-255). */
    public static Color rgb(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    /** Like {@link #rgb(int, int, int)} with each component clamped to 0-255 first. */
    public static Color rgbAdjusted(int red, int green, int blue) {
        return rgb(clamp(red), clamp(green), clamp(blue));
    }

    /** The colour of the RGB value. */
    public static Color getColor(RGB rgb) {
        return new Color(rgb);
    }

    /** The colour with each component shifted by the amount (negative darkens), clamped. */
    public static Color darken(Color color, int amount) {
        return rgbAdjusted(color.getRed() + amount, color.getGreen() + amount, color.getBlue() + amount);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
