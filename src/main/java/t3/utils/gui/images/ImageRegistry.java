package t3.utils.gui.images;

import t3.utils.gui.icons.Icons;

/**
 * The name the query manager uses for {@link Icons}.
 */
public class ImageRegistry extends Icons {
}
