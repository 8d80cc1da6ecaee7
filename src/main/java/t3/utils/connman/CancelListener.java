package t3.utils.connman;

/**
 * Told when the user cancels a progress dialog.
 */
@FunctionalInterface
public interface CancelListener {

    /** The user cancelled. */
    void cancelled();
}
