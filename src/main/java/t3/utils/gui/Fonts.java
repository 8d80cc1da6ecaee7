package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Shared fonts by key, created on first use.
 */
public final class Fonts {
    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

    private Fonts() {
    }

    /** The shared font of the key. */
    public static synchronized Font get(FontKey key, Display display) {
        return FONTS.computeIfAbsent(key, k -> new Font(display, "Monospace", 10, SWT.NORMAL));
    }
}
