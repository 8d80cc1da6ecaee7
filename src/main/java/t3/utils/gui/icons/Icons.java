package t3.utils.gui.icons;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * The application's images, looked up by the constants of the key enums ({@link IconType},
 * {@link Icon}, {@link IconKey}, t3.utils.gui.images.ImageKey). An image is read once from the
 * class path resource /icons/&lt;constant name&gt;.png and kept for the whole run; where that art
 * is missing a blank (transparent) placeholder of the same size class is used.
 */
public class Icons {

    private static final int SMALL = 16;
    private static final int LARGE = 32;

    private static final Map<Enum<?>, Image> IMAGES = new HashMap<>();

    /** Returns the image of the key, or a blank placeholder when its art is missing. */
    public static synchronized Image get(Enum<?> key) {
        return IMAGES.computeIfAbsent(key, Icons::read);
    }

    /** Same as {@link #get(Enum)}. */
    public static Image load(Enum<?> key) {
        return get(key);
    }

    /** Same as {@link #get(Enum)}. */
    public static Image getImage(Enum<?> key) {
        return get(key);
    }

    private static Image read(Enum<?> key) {
        Display display = Display.getDefault();
        try (InputStream in = Icons.class.getResourceAsStream("/icons/" + key.name() + ".png")) {
            if (in != null) {
                return new Image(display, in);
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Unable to read the image of {}", key);
        }
        int size = key.name().startsWith("Large") ? LARGE : SMALL;
        ImageData blank = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        blank.transparentPixel = blank.palette.getPixel(new RGB(0, 0, 0));
        return new Image(display, blank);
    }
}
