package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * The text a find/replace bar searches: counts, selects and replaces matches, and is told when
 * the bar opens and closes.
 */
public interface SearchableText {
    /** Whether the text may be changed (replace is offered only then). */
    boolean isEditable();

    /** Opens or closes the find bar; polite opening leaves the focus where it is. */
    void setFindBarActive(boolean active, boolean polite);

    /** Searches the whole text and returns the number of matches. */
    int findAll(String pattern, boolean caseSensitive, boolean backward);

    /** Closes the find bar if it is open. */
    void closeFindBar();

    /** Selects the match with the index; false when the matches changed since findAll. */
    boolean selectMatch(int matchIndex);

    /** Removes the text selection. */
    void clearSelection();

    /** Searches again with the current pattern. */
    void searchAgain();

    /** Closes the find bar without keeping the found selection. */
    void cancelFindBar();

    /** Whether the find bar is open. */
    boolean isFindBarActive();

    /** Replaces the match with the index. */
    void replaceMatch(int matchIndex, String replaceText);

    /** Replaces every match. */
    void replaceAllMatches(String replacementText);

    /** The selected text. */
    String getSelectedText();

    /** Adds the find bar's items to a menu. */
    void addFindBarMenu(Menu parentMenu);

    /** Whether the text takes the focus. */
    void setFocusable(boolean focusable);

    /** Whether the find bar is shown. */
    boolean isFindBarVisible();
}
