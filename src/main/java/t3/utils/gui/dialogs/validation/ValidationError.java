package t3.utils.gui.dialogs.validation;

/**
 * A failed input check: the title and text shown, and what to focus afterwards.
 */
public class ValidationError {

    /** The title of the warning. */
    public final String title;
    /** The text of the warning. */
    public final String description;
    /** Focuses the faulty input; may be null. */
    public final Runnable focusAction;

    /** A failed input check. */
    public ValidationError(String title, String description, Runnable focusAction) {
        // No argument is checked here; anything reading focusAction must handle null before
        // running it.
        this.title = title;
        this.description = description;
        this.focusAction = focusAction;
    }
}
