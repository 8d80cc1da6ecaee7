package t3.utils.gui.icons;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the image of an icon, one shared image per key. The art is not part of the sources, so
 * each icon is a blank (transparent) 16x16 placeholder.
 */
public final class IconProvider {

    private static final Map<IconKey, Image> images = new EnumMap<>(IconKey.class);

    private IconProvider() {
    }

    /** The image for the key, created on first use on the current display. */
    public static synchronized Image getImage(IconKey key) {
        Image image = images.get(key);
        if (image == null || image.isDisposed()) {
            ImageData data = new ImageData(16, 16, 24, new PaletteData(0xff0000, 0xff00, 0xff));
            data.alphaData = new byte[16 * 16];
            image = new Image(Display.getDefault(), data);
            images.put(key, image);
        }
        return image;
    }
}
