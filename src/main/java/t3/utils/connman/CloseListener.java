package t3.utils.connman;

/**
 * Told when a progress dialog closes.
 */
@FunctionalInterface
public interface CloseListener {

    /** The dialog closed. */
    void closed();
}
