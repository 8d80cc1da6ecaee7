package t3.utils.gui;

/**
 * Told when the text of a {@link SearchBox} changes.
 */
@FunctionalInterface
public interface SearchBoxListener {

    /** Called after each change of the search text. */
    void searchChanged();
}
