package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageLoader;

/**
 * The application's images, looked up by the constants of the key enums ({@link IconType},
 * {@link Icon}, {@link IconKey}, t3.utils.gui.images.ImageKey). An image is read once from the
 * class path resource /icons/&lt;constant name&gt;.png and kept for the whole run; where that art
 * is missing a blank (transparent) placeholder of the same size class is used.
 */
public class Icons {
    /** Returns the image of the key, or a blank placeholder when its art is missing. */
    public static Image get(Enum<?> key) {
        // The size class comes from the name prefix: LargeCross gives 32, Copy gives 16. A renamed
        // constant points at another resource path, for example /icons/Copy.png.
        return ImageLoader.load("/icons/" + key.name() + ".png", key.name().startsWith("Large") ? 32 : 16);
    }

    /** Same as {@link #get(Enum)}. */
    public static Image load(Enum<?> key) {
        return get(key);
    }

    /** Same as {@link #get(Enum)}. */
    public static Image getImage(Enum<?> key) {
        return get(key);
    }
}
