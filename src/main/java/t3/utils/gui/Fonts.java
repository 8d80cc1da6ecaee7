package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The application's fonts by {@link FontKey}, made once and kept for the run: the editor uses
 * the text (monospace) font, notifications the system font (title bold, switcher smaller).
 */
public final class Fonts {

    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

    private Fonts() {
    }

    /** Returns the font of the key on the display. */
    public static synchronized Font get(FontKey key, Display display) {
        Font font = FONTS.get(key);
        // A font disposed elsewhere is made again rather than handed out.
        if (font == null || font.isDisposed()) {
            font = create(key, display);
            FONTS.put(key, font);
        }
        return font;
    }

    private static Font create(FontKey key, Display display) {
        if (key == FontKey.EDITOR_FONT) {
            // JFace's shared text font; the JFace font registry owns it.
            return JFaceResources.getTextFont();
        }
        // Based on the first entry of the system font's data.
        FontData data = display.getSystemFont().getFontData()[0];
        int height = data.getHeight();
        int style = SWT.NORMAL;
        if (key == FontKey.DISMISSIBLE_DIALOG_TITLE_FONT) {
            style = SWT.BOLD;
        } else if (key == FontKey.DISMISSIBLE_DIALOG_SWITCHER_FONT) {
            // One point smaller than the system font, but never below 1.
            height = Math.max(1, height - 1);
        }
        return new Font(display, data.getName(), height, style);
    }
}
