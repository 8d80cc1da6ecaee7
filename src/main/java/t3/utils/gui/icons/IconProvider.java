package t3.utils.gui.icons;

/**
 * The name the operations view uses for {@link Icons}.
 */
public class IconProvider extends Icons {
}
