package t3.utils.gui;

/** A tab with focus areas the main window's next/previous keys move through. */
public interface ScopedHost {
    /** Moves the focus back to the tab itself. */
    void resetFocus();

    /** Moves to the next inner tab; false to leave it to the main window. */
    boolean focusNext();

    /** Moves to the previous inner tab; false to leave it to the main window. */
    boolean focusPrevious();
}
