package t3.utils.gui;

/**
 * The name {@link SearchTextField} users give {@link SearchBoxListener}.
 */
@FunctionalInterface
public interface TextChangeListener extends SearchBoxListener {
}
