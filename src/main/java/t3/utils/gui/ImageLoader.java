package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Images read from class path resources by path, each read once and kept for the run; a missing
 * image is a blank placeholder.
 */
public final class ImageLoader {

    private static final Map<String, Image> IMAGES = new HashMap<>();

    private ImageLoader() {
    }

    /** The image at the class path resource path, or a blank placeholder. */
    public static Image load(String path) {
        return load(path, 16);
    }

    /** The image at the class path resource path, or a blank size x size placeholder. */
    public static synchronized Image load(String path, int size) {
        // The placeholder is cached too, so a missing resource is looked up only once.
        return IMAGES.computeIfAbsent(path, p -> read(p, size));
    }

    private static Image read(String path, int size) {
        try (InputStream in = ImageLoader.class.getResourceAsStream(path)) {
            if (in != null) {
                return new Image(Display.getDefault(), in);
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Unable to read the image {}", path);
        }
        ImageData blank = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        // New ImageData is all zeros, so every pixel has value 0, the transparent one, and the
        // placeholder is fully transparent.
        blank.transparentPixel = 0;
        return new Image(Display.getDefault(), blank);
    }
}
