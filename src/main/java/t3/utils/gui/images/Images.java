package t3.utils.gui.images;

import t3.utils.gui.icons.Icons;

/**
 * The name the wizard pages use for {@link Icons}.
 */
public class Images extends Icons {
}
